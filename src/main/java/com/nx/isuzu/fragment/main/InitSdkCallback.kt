/*
 * Receives the result of SDK initialization on the connect path. On success it proceeds to
 * activeQuariria only when connect is set. On failure it clears the in-flight auto-connect flag,
 * hides the dialog, logs the error and posts the error display to the UI thread.
 */
package com.nx.isuzu.fragment.main

import com.nx.isuzu.ble.AppInitManager
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.kv.baselibrary.log.L

class InitSdkCallback(
    internal val controller: CarRemoteController,
    internal val connect: Boolean,
    internal val autoConnectOnly: Boolean,
) : AppInitManager.Callback {

    override fun onSuccess() {
        BluetoothFeatureHelper.logDebug(
            LOG_TAG,
            "success, connect=$connect, autoConnectOnly=$autoConnectOnly"
        )
        if (connect) {
            controller.activeQuariria(autoConnectOnly)
        }
    }

    override fun onFail(errorMsg: String?) {
        BluetoothFeatureHelper.logDebug(
            LOG_TAG,
            "failed, connect=$connect, autoConnectOnly=$autoConnectOnly, ${BluetoothFeatureHelper.buildInitErrorDebugInfo(errorMsg)}"
        )
        controller.bluetoothAutoConnectInFlight = false
        controller.callbacks.hideDialog()
        // Messages containing the substring "4000" skip this log, and null messages are still
        // logged.
        if (errorMsg == null || errorMsg.contains("4000").not()) {
            L.i("初始化失败:，$errorMsg")
        }
        // If the fragment has no activity, no error is shown.
        controller.fragment.activity?.runOnUiThread(InitErrorShowRunnable(this, errorMsg))
    }

    private companion object {
        const val LOG_TAG = "CarRemoteController.initSDK"
    }
}
