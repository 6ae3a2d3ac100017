/*
 * Shows an initialization failure on the UI thread as either a dialog or a short toast, depending
 * on the callback's flag.
 */
package com.nx.isuzu.fragment.main

import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.isuzu.widget.BluetoothInitializationErrorDialog
import com.nx.kv.baselibrary.log.L

internal class AuthorizedInitErrorRunnable(
    private val owner: AuthorizedInitCallback,
    private val errorMsg: String?,
) : Runnable {
    override fun run() {
        // Shows nothing once the fragment is detached or the vehicle or user has changed.
        if (!owner.isCurrentRequest()) {
            return
        }
        if (owner.showInitializationError) {
            BluetoothInitializationErrorDialog.show(owner.activity, errorMsg)
        } else {
            L.showShort(BluetoothFeatureHelper.resolveInitializationErrorMessage(errorMsg))
        }
    }
}
