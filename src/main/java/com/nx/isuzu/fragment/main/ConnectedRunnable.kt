/*
 * Handles a finished Bluetooth connect on the controller. It clears the connecting markers,
 * records the VIN as connected and hides the pair code UI. It then picks the control mode and
 * resolves any pending Bluetooth entry.
 */
package com.nx.isuzu.fragment.main

import com.nx.isuzu.utils.BluetoothConnectionStateCenter
import com.nx.isuzu.utils.DataManager
import com.nx.kv.baselibrary.log.L

internal class ConnectedRunnable(
    private val listener: CarRemoteControllerVehicleConnectListener,
    private val vin: String?
) : Runnable {
    override fun run() {
        listener.controller.bluetoothConnecting = false
        listener.controller.connectingVin = null
        val defaultVin = DataManager.defaultCarInfoBean?.vin
        // A null VIN from the SDK falls back to the default car's VIN.
        val resolvedVin = vin ?: defaultVin
        BluetoothConnectionStateCenter.update(resolvedVin, true)
        L.showShort("车辆连接成功")
        listener.controller.hidePairCode()
        listener.controller.callbacks.hideDialog()
        listener.controller.forceActiveBlue = false
        // Example: the default VIN is "AB1" and the connected VIN is "cd2". They differ, so the
        // selected remote mode is kept. If the connected VIN were "ab1", or either VIN blank, the
        // code would switch to Bluetooth control instead.
        if (!defaultVin.isNullOrBlank()
            && (!resolvedVin.isNullOrBlank() && !resolvedVin.equals(defaultVin, ignoreCase = true))
        ) {
            listener.controller.updateRemoteMode(listener.controller.selectedBluetoothControl)
        } else {
            listener.controller.applyBluetoothControlMode(true, resolvedVin)
        }
        // A pending entry that the user started is opened now; a pending entry that the user did
        // not start is cleared.
        if (listener.controller.pendingBluetoothEntryByUser &&
            listener.controller.pendingBluetoothEntryAction !=
            CarRemoteController.PendingBluetoothEntryAction.NONE
        ) {
            listener.controller.openPendingBluetoothEntry()
        } else if (listener.controller.pendingBluetoothEntryAction !=
            CarRemoteController.PendingBluetoothEntryAction.NONE
        ) {
            listener.controller.clearBluetoothEntryState("connected_without_user_entry")
        }
    }
}
