/*
 * Formats a distance in metres: below 1000 it gives truncated whole metres (999.9 gives "999m"),
 * otherwise kilometres to one decimal (1234 gives "1.2Km").
 */
package com.nx.kv.commonutils

import java.util.Locale

object DistanceUtils {

    fun getDistance(distance:Float): String{
        return if(distance<1000){
            "${distance.toInt().toString()}m"
        }else{
            val s = String.format(Locale.CHINESE,"%.1f",distance/1000)
            "${s}Km"
        }
    }

}
