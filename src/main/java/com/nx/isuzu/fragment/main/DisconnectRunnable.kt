/*
 * Handles a Bluetooth disconnect by clearing the connecting markers, marking the VIN as
 * disconnected, telling the user, hiding the pair code UI and turning off Bluetooth control for
 * that VIN.
 */
package com.nx.isuzu.fragment.main

import com.nx.isuzu.utils.BluetoothConnectionStateCenter
import com.nx.kv.baselibrary.log.L

internal class DisconnectRunnable(
    private val listener: CarRemoteControllerVehicleConnectListener,
    private val vin: String?
) : Runnable {
    override fun run() {
        listener.controller.bluetoothConnecting = false
        listener.controller.connectingVin = null
        BluetoothConnectionStateCenter.update(vin, false)
        L.showShort("车辆断开连接了")
        listener.controller.hidePairCode()
        listener.controller.callbacks.hideDialog()
        listener.controller.applyBluetoothControlMode(false, vin)
    }
}
