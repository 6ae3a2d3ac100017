/*
 * On a true realName result, shows the safe-code dialog with a fixed title.
 */
package com.nx.isuzu.fragment.main

internal class SecondFragmentAskSafeCodeAction(private val outer: SecondFragmentCheckExistObserver) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            outer.fragment.showSafeCodeDialog("消息提示")
        }
    }
}
