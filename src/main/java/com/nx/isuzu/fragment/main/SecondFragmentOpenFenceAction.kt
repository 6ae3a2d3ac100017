/*
 * When realName reports true, starts ElectricFenceActivity with no extras; the fragment's activity
 * is asserted non-null, so it must still be attached.
 */
package com.nx.isuzu.fragment.main

import com.nx.isuzu.activity.ElectricFenceActivity
import org.jetbrains.anko.internals.AnkoInternals

internal class SecondFragmentOpenFenceAction(private val outer: SecondFragmentFenceClick) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            AnkoInternals.internalStartActivity(outer.fragment.activity!!, ElectricFenceActivity::class.java, arrayOf<Pair<String, Any>>())
        }
    }

}
