/*
 * Shows at most one initialization-failure alert per activity and ignores calls while that
 * activity's alert is still showing.
 */
package com.nx.isuzu.widget

import android.app.Activity
import com.nx.isuzu.utils.BluetoothFeatureHelper
import java.lang.ref.WeakReference
import java.util.WeakHashMap

object BluetoothInitializationErrorDialog {

    /**
     * Weak keys and weak values mean the map keeps neither the activity nor the dialog alive.
     */
    private val dialogs = WeakHashMap<Activity, WeakReference<CommonAlertDialog>>()

    fun show(activity: Activity, errorMsg: String?) {
        activity.runOnUiThread {
            // Skips activities that can no longer host a window.
            if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
            val currentDialog = dialogs[activity]?.get()
            if (currentDialog?.isShowing == true) return@runOnUiThread

            val dialog = CommonDialogHelper.show(
                context = activity,
                title = "蓝牙钥匙初始化失败",
                message = BluetoothFeatureHelper.resolveInitializationErrorMessage(errorMsg),
                confirmText = "我知道了",
                showCancelButton = false,
                dismissOnMaskTap = false
            )
            dialogs[activity] = WeakReference(dialog)
        }
    }
}
