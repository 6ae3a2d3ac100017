/*
 * Runs host dialogs for the shared firstUsePin flag before invoking a success callback, and clears
 * the flag only on success, so a cancel leaves it set.
 */
package com.nx.isuzu.widget

import com.nx.isuzu.activity.firstUsePin
import com.nx.isuzu.base.BaseActivity

object RemoteSecurityCodeFlow {

    fun confirmIfNeeded(
        host: BaseActivity,
        onCancel: (() -> Unit)? = null,
        onSuccess: () -> Unit
    ) {
        // If the flag is already cleared, skip the dialog and succeed immediately.
        if (!firstUsePin) {
            onSuccess()
            return
        }
        host.showConfirmSafeCodeDialog(
            onCancel = onCancel,
            onSuccess = {
                firstUsePin = false
                onSuccess()
            }
        )
    }

    fun setIfNeeded(
        host: BaseActivity,
        onCancel: (() -> Unit)? = null,
        onSuccess: () -> Unit
    ) {
        // Two dialogs run in sequence, and the direct one opens only from the first one's confirm.
        host.showSetSafeCodeDialog(
            onCancel = onCancel,
            onConfirm = {
                host.showSetSafeCodeDirectDialog(
                    onCancel = onCancel,
                    onSuccess = {
                        firstUsePin = false
                        onSuccess()
                    }
                )
            }
        )
    }
}
