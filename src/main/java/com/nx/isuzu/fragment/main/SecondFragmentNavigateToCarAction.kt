/*
 * After realName passes, logs event 0404B and opens a map chooser from the saved current position
 * to the car's position and address.
 */
package com.nx.isuzu.fragment.main

import android.widget.TextView
import cn.com.welsavo.aifengxing.extensions.eventId
import com.nx.isuzu.R
import com.nx.kv.cc.mapAlertChooser.MapAlertChooser
import com.nx.kv.commonutils.PrefUtils

internal class SecondFragmentNavigateToCarAction(private val outer: SecondFragmentNavigateToCarClick) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            outer.fragment.eventId("0404B")
            // Missing saved or car coordinates default to 0.0; the address is read from
            // car_address, so the fragment's context and view must be non-null here.
            MapAlertChooser.displayWindowCar(
                outer.fragment.context!!,
                PrefUtils.get("currentLatitude", 0.0),
                PrefUtils.get("currentLongitude", 0.0),
                outer.fragment.carLatitude?:0.0,
                outer.fragment.carLongitude?:0.0,
                outer.fragment.view!!.findViewById<TextView>(R.id.car_address).text.toString()

            )
        }
    }

}
