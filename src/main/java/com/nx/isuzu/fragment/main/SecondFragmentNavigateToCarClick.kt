/*
 * Click handler for the navigate-to-car layout; it only runs realName, and navigation happens in
 * SecondFragmentNavigateToCarAction.
 */
package com.nx.isuzu.fragment.main

import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundLinearLayout

internal class SecondFragmentNavigateToCarClick(val fragment: SecondFragment) : (QMUIRoundLinearLayout) -> Unit {
    override fun invoke(it: QMUIRoundLinearLayout) {
        fragment.realName(SecondFragmentNavigateToCarAction(this))
    }

}
