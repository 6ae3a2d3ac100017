/*
 * Fence icon click that runs realName with an action opening the electric fence screen.
 */
package com.nx.isuzu.fragment.main

import android.widget.ImageView

internal class SecondFragmentFenceClick(val fragment: SecondFragment) : (ImageView) -> Unit {
    override fun invoke(it: ImageView) {
        fragment.realName(SecondFragmentOpenFenceAction(this))
    }

}
