/*
 * Relays vehicle command callbacks from the key listener to the map activity, always switching to
 * its UI thread first. Each callback ends the Bluetooth command only when the activity accepts the
 * response as current. Both success paths finish with a null message, and both failure paths
 * finish with a failure text.
 */
package com.nx.isuzu.activity

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse
import com.quariria.key.exception.QuaririaException
import com.quariria.key.listener.VehicleCommandListener

class BluetoothCommandListener internal constructor(
    private val activity: VehicleLocationMapActivity
) : VehicleCommandListener() {
    override fun onSendSuccess(response: QuaririaVehicleCommandResponse?) {
        // A null argument marks success, and onExecuteSuccess below finishes the same way.
        activity.runOnUiThread { if (activity.isCurrentBluetoothResponse(response)) activity.finishBluetoothCommand(null) }
    }

    override fun onExecuteSuccess(response: QuaririaVehicleCommandResponse?) {
        activity.runOnUiThread { if (activity.isCurrentBluetoothResponse(response)) activity.finishBluetoothCommand(null) }
    }

    override fun onSendFail(response: QuaririaVehicleCommandResponse?, e: QuaririaException?) {
        activity.runOnUiThread {
            // Since && binds tighter than ||, a null response, which cannot be matched, still ends
            // the command while bluetoothSending is true.
            if (response == null && activity.bluetoothSending || activity.isCurrentBluetoothResponse(response)) {
                activity.finishBluetoothCommand("\u5bfb\u8f66\u6307\u4ee4\u53d1\u9001\u5931\u8d25")
            }
        }
    }

    override fun onExecuteFail(response: QuaririaVehicleCommandResponse?, e: QuaririaException?) {
        activity.runOnUiThread {
            if (response == null && activity.bluetoothSending || activity.isCurrentBluetoothResponse(response)) {
                activity.finishBluetoothCommand("\u5bfb\u8f66\u6307\u4ee4\u6267\u884c\u5931\u8d25")
            }
        }
    }
}
