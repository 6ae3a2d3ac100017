/*
 * Runs when location permission is refused. It clears the in-flight auto-connect flag, hides the
 * dialog, shows a toast saying some features are unavailable and saves the permission state.
 */
package com.nx.isuzu.fragment.main

import android.support.v4.app.FragmentActivity
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.isuzu.utils.PermissionHelper
import com.nx.kv.baselibrary.log.L

internal class LocationPermissionDeniedAction(
    private val fragmentActivity: FragmentActivity,
    private val controller: CarRemoteController,
    private val autoConnectOnly: Boolean,
) : () -> Unit {
    override fun invoke() {
        BluetoothFeatureHelper.logDebug(
            "CarRemoteController.requestBlueToothPermission",
            "location permission denied"
        )
        // Cleared here because this path never reaches a connect attempt.
        controller.bluetoothAutoConnectInFlight = false
        controller.callbacks.hideDialog()
        L.showShort("未授权权限，部分功能不能使用!")
        PermissionHelper.savePermissionState(fragmentActivity)
    }
}
