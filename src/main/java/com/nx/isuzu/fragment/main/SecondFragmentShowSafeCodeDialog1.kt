package com.nx.isuzu.fragment.main

import com.nx.isuzu.widget.showSetSafeCodeDirectDialog

/**
 * Shows the set-code dialog. Its completion callback clears firstUsePin and sends.
 */
internal class SecondFragmentShowSafeCodeDialog1(val fragment: SecondFragment) : () -> Unit {
    override fun invoke() {
        fragment.showSetSafeCodeDirectDialog {
            SecondFragmentShowSafeCodeDialog1Lambda1(this).invoke()
        }
    }

}
