/*
 * On the UI thread, reports an SDK initialization failure as a toast for auto-connect attempts or
 * as a dialog otherwise.
 */
package com.nx.isuzu.fragment.main

import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.isuzu.widget.BluetoothInitializationErrorDialog
import com.nx.kv.baselibrary.log.L

internal class InitErrorShowRunnable(
    private val callback: InitSdkCallback,
    private val errorMsg: String?,
) : Runnable {
    override fun run() {
        // A detached fragment has nothing to show on.
        if (!callback.controller.fragment.isAdded) {
            return
        }
        if (callback.autoConnectOnly) {
            L.showShort(BluetoothFeatureHelper.resolveInitializationErrorMessage(errorMsg))
        } else {
            // A null activity silently skips the dialog.
            callback.controller.fragment.activity?.let {
                BluetoothInitializationErrorDialog.show(it, errorMsg)
            }
        }
    }
}
