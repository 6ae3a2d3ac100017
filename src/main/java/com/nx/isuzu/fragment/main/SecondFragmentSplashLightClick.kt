/*
 * Splash-light click that logs event 0403B, then runs realName, which leads to the safe-code
 * existence check.
 */
package com.nx.isuzu.fragment.main

import cn.com.welsavo.aifengxing.extensions.eventId
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundLinearLayout

internal class SecondFragmentSplashLightClick(val fragment: SecondFragment) : (QMUIRoundLinearLayout) -> Unit {
    override fun invoke(it: QMUIRoundLinearLayout) {
        fragment.eventId("0403B")
        // In experience mode nothing is checked or sent; only a short success message is shown.
        if (!BaseApplication.experienceMode) {
            fragment.realName(SecondFragmentCheckCodeAction(this))
        } else {
            L.showShort("操作成功")
        }
    }

}
