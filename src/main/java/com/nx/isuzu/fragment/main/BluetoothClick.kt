/*
 * Handles a tap on the Bluetooth control: depending on connection status, adapter state and
 * network, it updates the fragment's button, opens system Bluetooth settings, asks the server
 * whether a safe code exists, or goes straight to PIN confirmation or connecting.
 */
package com.nx.isuzu.fragment.main

import android.content.Intent
import android.provider.Settings
import android.widget.LinearLayout

import com.quariria.key.QuaririaSecureKeyManager
import com.nx.isuzu.activity.ConfirmSafeCodeDialogActivity
import com.nx.isuzu.activity.firstUsePin
import com.nx.isuzu.utils.DataManager
import com.nx.kv.commonutils.NetWorkUtils

class BluetoothClick(private val fragment: FirstFragment) : Function1<LinearLayout, Unit> {
    override fun invoke(p1: LinearLayout) {
        // A status of 0 for the default car's VIN, which is empty when there is no car, ends the
        // tap after blueBtnStatus(true).
        if (QuaririaSecureKeyManager.getVehicleConnectionStatus(DataManager.defaultCarInfoBean?.vin
                        ?: "") == 0) {
            fragment.blueBtnStatus(true)
            return
        }
        if (fragment.blueadapter == null || !fragment.blueadapter!!.isEnabled) { //判断蓝牙开启没得
            fragment.showCommonAlertDialog("蓝牙未开启", null, "取消", "开启", false, false, null, { fragment.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS)) })
        } else {
            if (NetWorkUtils.hasNetwork(fragment!!.context)) {
                fragment.showDialog("")
                // CheckExistObserver hides this dialog and reads the flag to continue on the
                // Bluetooth path.
                fragment.blueSafeCode = true
                fragment.saveCodeViewModel.checkExistCode(DataManager.loginInfoBean?.data?.hash)
            } else {
                if (firstUsePin) {
                    val intent = Intent(fragment.activity, ConfirmSafeCodeDialogActivity::class.java)
                    intent.putExtra("tip", "FirstFragmentDialog")
                    fragment.startActivityForResult(intent, 15)
                } else {
                    fragment.connectBlue()
                }
            }
        }
    }

}
