/*
 * Receives the result of initializing the SDK for authorized commands and returns to the UI
 * thread. On success it starts the secure-key fetch chain. On failure it logs debug details and
 * shows the error.
 */
package com.nx.isuzu.fragment.main

import android.support.v4.app.FragmentActivity
import com.nx.isuzu.ble.AppInitManager
import com.nx.isuzu.utils.BluetoothFeatureHelper

class AuthorizedInitCallback(
    internal val controller: CarRemoteController,
    internal val activity: FragmentActivity,
    internal val isCurrentRequest: IsCurrentRequestCheck,
    internal val showInitializationError: Boolean,
) : AppInitManager.Callback {
    override fun onSuccess() {
        activity.runOnUiThread(SecureKeysRunnable(this))
    }

    override fun onFail(errorMsg: String?) {
        val debugInfo = "initialization failed, ${BluetoothFeatureHelper.buildInitErrorDebugInfo(errorMsg)}"
        BluetoothFeatureHelper.logDebug(LOG_TAG, debugInfo)
        // The raw errorMsg, not the debug text, is passed on for display.
        activity.runOnUiThread(AuthorizedInitErrorRunnable(this, errorMsg))
    }

    private companion object {
        const val LOG_TAG = "CarRemoteController.refreshAuthorizedBluetoothCommands"
    }
}
