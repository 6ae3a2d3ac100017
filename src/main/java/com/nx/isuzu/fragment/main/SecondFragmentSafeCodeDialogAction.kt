/*
 * Shows the direct set-safe-code dialog; its callback clears firstUsePin and sends the splash
 * light.
 */
package com.nx.isuzu.fragment.main

import com.nx.isuzu.widget.showSetSafeCodeDirectDialog

internal class SecondFragmentSafeCodeDialogAction(val fragment: SecondFragment) : () -> Unit {
    override fun invoke() {
        fragment.showSetSafeCodeDirectDialog {
            SecondFragmentSafeCodeSetAction(this).invoke()
        }
    }

}
