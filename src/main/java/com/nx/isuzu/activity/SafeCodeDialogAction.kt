/*
 * Opens the safe-code dialog on the activity. Cancel and success both clear the pending seat
 * command preview, and success also sets firstUsePin to false.
 */
package com.nx.isuzu.activity

import com.nx.isuzu.widget.showSetSafeCodeDirectDialog

private class SafeCodeDialogAction(
    private val activity: AirSeatActivity
) : () -> Unit {

    override fun invoke() {
        activity.showSetSafeCodeDirectDialog(
            onCancel = { activity.cancelPendingSeatCommandPreview() },
            onSuccess = {
                firstUsePin = false
                activity.cancelPendingSeatCommandPreview()
            })
    }
}
