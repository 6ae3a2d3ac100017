/*
 * Opens the journey manager on tap, unless the journey switch is visible, and only after the
 * realName check passes.
 */
package com.nx.isuzu.fragment.main

import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.RelativeLayout

import cn.com.welsavo.aifengxing.extensions.eventId

import com.nx.isuzu.R
import com.nx.isuzu.activity.JourneyManagerActivity

import kotlin.Pair

import org.jetbrains.anko.internals.AnkoInternals

class JourneyClick(private val fragment: FirstFragment) : Function1<RelativeLayout, Unit> {
    override fun invoke(p1: RelativeLayout) {
        // Requires the fragment's view to exist; the !! calls throw otherwise.
        val switchJourney = fragment!!.view!!.findViewById<SwitchCompat>(R.id.switch_journey)
        if (switchJourney!!.visibility == View.VISIBLE) {
            return
        } else {
            fragment!!.realName {
                if (it) {
                    // The event id is logged only once the check reports true, just before the
                    // activity starts with no extras.
                    fragment!!.eventId("0304P")
                    AnkoInternals.internalStartActivity(fragment.activity!!, JourneyManagerActivity::class.java, arrayOf<Pair<String, Any?>>())
                }
            }
        }
    }

}
