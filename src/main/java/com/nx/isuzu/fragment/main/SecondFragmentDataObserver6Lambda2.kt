package com.nx.isuzu.fragment.main

/**
 * Asks for a safe code only when realName passes.
 */
internal class SecondFragmentDataObserver6Lambda2(private val outer: SecondFragmentDataObserver6) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            outer.fragment.showSafeCodeDialog("消息提示")
        }
    }
}
