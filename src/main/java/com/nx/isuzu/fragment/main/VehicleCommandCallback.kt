/*
 * Relays the four vehicle command outcomes to the fragment on the UI thread. Each one clears
 * remoteViewModel.sendingCmd and dismisses tempDialog. Both send outcomes also show a message. A
 * successful execution refreshes status only when a network is available, and it sets mStop.
 */
package com.nx.isuzu.fragment.main

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse
import com.quariria.key.exception.QuaririaException
import com.quariria.key.listener.VehicleCommandListener
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.NetWorkUtils

class VehicleCommandCallback(private val fragment: FirstFragment):VehicleCommandListener() {
    /**
     * An execution failure shows no message, unlike a send failure.
     */
    override fun onExecuteFail(response: QuaririaVehicleCommandResponse?, e: QuaririaException?) {
        // If the fragment has no activity, this block never runs, so sendingCmd is not reset and
        // the dialog stays open.
        fragment.activity?.runOnUiThread {
            fragment.remoteViewModel.sendingCmd = false
            fragment.tempDialog?.dismiss()
        }
    }

    override fun onExecuteSuccess(response: QuaririaVehicleCommandResponse?) {
        fragment.activity?.runOnUiThread {
            fragment.remoteViewModel.sendingCmd = false
            if (NetWorkUtils.hasNetwork(fragment.context)) {
                fragment.refreshStatus()
            }
            fragment.tempDialog?.dismiss()
            fragment.mStop=true
        }
    }

    override fun onSendFail(response: QuaririaVehicleCommandResponse?, e: QuaririaException?) {
        fragment.activity?.runOnUiThread {
            fragment.remoteViewModel.sendingCmd = false
            fragment.tempDialog?.dismiss()
            L.showShort("车控指令发送失败")
        }
    }

    override fun onSendSuccess(response: QuaririaVehicleCommandResponse?) {
        fragment.activity?.runOnUiThread {
            fragment.remoteViewModel.sendingCmd = false
            fragment.tempDialog?.dismiss()
            L.showShort("命令已发送")
        }
    }
}
