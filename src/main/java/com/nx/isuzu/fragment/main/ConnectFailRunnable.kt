/*
 * Undoes the connecting state after a failed Bluetooth connect and schedules a retry. It clears
 * the in-progress markers, marks the VIN as disconnected, hides the pair code and dialog, and
 * turns off Bluetooth control mode for that VIN. A pending entry that the user started is cleared.
 * The retry is one 10-second timer, held in the controller's retryConnectDispose.
 */
package com.nx.isuzu.fragment.main

import com.quariria.key.exception.QuaririaException
import com.nx.isuzu.utils.BluetoothConnectionStateCenter
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.QuaririaEDispose
import com.nx.kv.baselibrary.log.L
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class ConnectFailRunnable(
    private val listener: CarRemoteControllerVehicleConnectListener,
    private val vin: String?,
    private val exception: QuaririaException?
) : Runnable {
    override fun run() {
        // These are reset first, so the flags and log that follow see a controller that is no
        // longer connecting.
        listener.controller.bluetoothConnecting = false
        listener.controller.connectingVin = null
        BluetoothFeatureHelper.logDebug(
            "CarRemoteController.onConnectFail",
            "vin=$vin, forceActiveBlue=${listener.controller.forceActiveBlue}, " +
                "pendingAction=${listener.controller.pendingBluetoothEntryAction}, " +
                BluetoothFeatureHelper.buildQuaririaErrorDebugInfo(exception)
        )
        BluetoothConnectionStateCenter.update(vin, false)
        // The SDK error is shown as a toast only when the connect was forced, and the flag is then
        // reset.
        if (listener.controller.forceActiveBlue) {
            L.showShort(QuaririaEDispose(exception))
        }
        listener.controller.forceActiveBlue = false
        listener.controller.hidePairCode()
        listener.controller.callbacks.hideDialog()
        listener.controller.applyBluetoothControlMode(false, vin)
        val shouldKeepPendingEntry =
            listener.controller.pendingBluetoothEntryByUser &&
                listener.controller.pendingBluetoothEntryAction !=
                CarRemoteController.PendingBluetoothEntryAction.NONE
        // 用户主动进入蓝牙链路时连接失败，清掉待处理动作
        if (shouldKeepPendingEntry) {
            listener.controller.clearBluetoothEntryState("connect_failed")
        }
        // Any earlier retry timer is disposed, so repeated failures leave only one timer running.
        listener.controller.retryConnectDispose?.dispose()
        listener.controller.retryConnectDispose = Observable.timer(10, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe {
                // After 10 s the timer asks for the Bluetooth permission again, but only once BLE
                // info has been loaded; otherwise it disposes the timer and shows a hint.
                if (DataManager.bleInfo?.data != null) {
                    listener.controller.requestBlueToothPermission()
                } else {
                    listener.controller.retryConnectDispose?.dispose()
                    L.showShort("暂未获取到蓝牙信息,请稍后再试")
                }
            }
    }
}
