/*
 * Shows notice dialogs for the real-name offline and no-IOV cases, each with a single confirm
 * button and with dismissOnMaskTap turned off.
 */
package com.nx.isuzu.utils

import android.content.Context

import com.nx.isuzu.R
import com.nx.isuzu.widget.CommonDialogHelper

object RealnameHelper {
    fun showOfflineDialog(context: Context) {
        CommonDialogHelper.show(
            context,
            message = context.getString(R.string.tip_realname_offline),
            confirmText = "我知道了",
            dismissOnMaskTap = false
        )
    }

    fun showNotIOVDialog(context: Context) {
        CommonDialogHelper.show(
            context,
            message = context.getString(R.string.tip_no_iov),
            confirmText = "我知道了",
            dismissOnMaskTap = false
        )
    }
}
