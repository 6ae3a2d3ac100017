/*
 * Builds a CommonAlertDialog from optional arguments, shows it and returns it, so that a whole
 * dialog takes one call.
 */
package com.nx.isuzu.widget

import android.content.Context

import kotlin.jvm.JvmStatic

object CommonDialogHelper {

    @JvmStatic
    fun show(
        context: Context,
        title: CharSequence? = null,
        message: CharSequence? = null,
        cancelText: CharSequence = "取消",
        confirmText: CharSequence = "确定",
        showCancelButton: Boolean = true,
        dismissOnMaskTap: Boolean = false,
        onCancel: (() -> Unit)? = null,
        onConfirm: (() -> Unit)? = null
    ): CommonAlertDialog {
        // orEmpty() turns a null title or message into an empty string, so the builder always
        // receives a String.
        val dialog = CommonAlertDialog.Builder(context)
            .setTitle(title?.toString().orEmpty())
            .setMessage(message?.toString().orEmpty())
            .setCancelText(cancelText.toString())
            .setConfirmText(confirmText.toString())
            .setShowCancelButton(showCancelButton)
            .setDismissOnMaskTap(dismissOnMaskTap)
            .apply {
                // A listener is registered only when a callback is given; otherwise the builder's
                // own behavior is used.
                onCancel?.let { setOnCancelClickListener(it) }
                onConfirm?.let { setOnConfirmClickListener(it) }
            }
            .build()
        dialog.show()
        // The returned dialog is already showing, which lets the caller dismiss it or keep a
        // reference to it.
        return dialog
    }
}
