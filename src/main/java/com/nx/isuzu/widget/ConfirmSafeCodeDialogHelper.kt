/*
 * Extension entry points that create a new controller on each call and show its dialog; the
 * fragment version does nothing unless the fragment's activity is a BaseActivity.
 */
package com.nx.isuzu.widget

import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.base.BaseLazyFragment

private const val RESET_EVENT_PREFIX = "ConfirmSafeCodeDialogReset#"

fun BaseActivity.showConfirmSafeCodeDialog(
    onCancel: (() -> Unit)? = null,
    onSuccess: () -> Unit
) {
    ConfirmSafeCodeDialogController(
        host = this,
        onCancel = onCancel,
        onSuccess = onSuccess
    ).show()
}

fun BaseLazyFragment.showConfirmSafeCodeDialog(
    onCancel: (() -> Unit)? = null,
    onSuccess: () -> Unit
) {
    (activity as? BaseActivity)?.showConfirmSafeCodeDialog(
        onCancel = onCancel,
        onSuccess = onSuccess
    )
}
