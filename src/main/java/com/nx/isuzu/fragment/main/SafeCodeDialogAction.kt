/*
 * Opens the set-safe-code dialog; once its callback runs, firstUsePin is cleared before the
 * fragment sends the command.
 */
package com.nx.isuzu.fragment.main

import com.nx.isuzu.activity.firstUsePin
import com.nx.isuzu.widget.showSetSafeCodeDirectDialog

class SafeCodeDialogAction(private val fragment: FirstFragment):() -> Unit{
    override fun invoke() {
        fragment.showSetSafeCodeDirectDialog {
            firstUsePin = false
            fragment.sendCmd()
        }
    }

}
