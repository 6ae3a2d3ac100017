/*
 * Entry points for the set-code dialog, each building a fresh controller; the fragment variant
 * shows nothing and runs no callback unless attached to a BaseActivity.
 */
package com.nx.isuzu.widget

import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.base.BaseLazyFragment

internal const val SET_CODE_LENGTH = 4

fun BaseActivity.showSetSafeCodeDirectDialog(onCancel: (() -> Unit)? = null, onSuccess: () -> Unit) {
    SetSafeCodeDialogController(this, onCancel, onSuccess).show()
}

fun BaseLazyFragment.showSetSafeCodeDirectDialog(onCancel: (() -> Unit)? = null, onSuccess: () -> Unit) {
    (activity as? BaseActivity)?.showSetSafeCodeDirectDialog(onCancel, onSuccess)
}
