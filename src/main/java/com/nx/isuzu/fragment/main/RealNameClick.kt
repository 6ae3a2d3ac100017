/*
 * Starts ControlTabListActivity with no extras, but only when the fragment's realName check passes
 * true to its callback; otherwise the tap does nothing.
 */
package com.nx.isuzu.fragment.main

import android.widget.TextView

import com.nx.isuzu.activity.ControlTabListActivity

import kotlin.Pair

import org.jetbrains.anko.internals.AnkoInternals

class RealNameClick(private val fragment: FirstFragment) : Function1<TextView, Unit> {
    override fun invoke(p1: TextView) {
        fragment!!.realName {
            if (it) {
                AnkoInternals.internalStartActivity(fragment.activity!!, ControlTabListActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
        }
    }

}
