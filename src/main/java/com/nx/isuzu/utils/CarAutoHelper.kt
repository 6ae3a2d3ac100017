/*
 * Maps a vehicle series name to a car image resource and sorts series names into two groups. Every
 * lookup is an exact, case-sensitive string match, so an unlisted spelling falls through to the
 * placeholder image or to false.
 */
package com.nx.isuzu.utils

import com.nx.isuzu.R
import com.nx.kv.baselibrary.log.L

object CarAutoHelper {

    /**
     * The name is logged first, then matched. Several aliases share one image, for example "DMAX",
     * "D-MAX" and "全新D-MAX". A null name and any unmatched name both give car_place_hold.
     */
    fun carImageFrom(seriesName: String?): Int {

        L.i("current car is $seriesName")
        return when (seriesName) {
            "EC" -> R.mipmap.qin_ka_a_car
            "EM" -> R.mipmap.qin_ka_a_car
            "ES" -> R.mipmap.qin_ka_a_car
            "EV" -> R.mipmap.qin_ka_a_car
            "翼放EC" -> R.mipmap.qin_ka_a_car
            "翼放EM" -> R.mipmap.qin_ka_a_car
            "翼放ES" -> R.mipmap.qin_ka_a_car
            "翼放EV" -> R.mipmap.qin_ka_a_car
            "MU-X" -> R.mipmap.myx_car
            "牧游侠" -> R.mipmap.myx_car
            "牧游侠汽油" -> R.mipmap.myx_qiyou_car
            "DMAX" -> R.mipmap.new_d_max_car
            "D-MAX" -> R.mipmap.new_d_max_car
            "全新D-MAX" -> R.mipmap.new_d_max_car
            "TEM7" -> R.mipmap.te_m7
            "铃拓" -> R.mipmap.new_lintuo_car
            "铃拓汽油" -> R.mipmap.lintuo_qiyou_car
            "经典瑞迈" -> R.mipmap.new_mrs_car
            "瑞迈S" -> R.mipmap.new_mrs_car
            "瑞迈六字头" -> R.mipmap.new_mrs_car
            "瑞迈" -> R.mipmap.new_mrs_car
            "六字头厢货" -> R.mipmap.new_mrs_car
            "经典瑞迈六字头" -> R.mipmap.new_mrs_car
            "瑞迈经典版" -> R.mipmap.new_mrs_car
            "铃拓1.9" -> R.mipmap.new_lintuo_car
            "铃拓2.5" -> R.mipmap.new_lintuo_car
            "电动皮卡" -> R.mipmap.new_mrs_car
            null -> R.mipmap.car_place_hold
            else -> R.mipmap.car_place_hold
        }
    }

    /**
     * Returns true only for the eight E-series names that carImageFrom maps to qin_ka_a_car. For
     * example, "ec" in lower case returns false.
     */
    fun isOldCarFrom(seriesName: String?): Boolean {
        return when (seriesName) {
            "EC" -> true
            "EM" -> true
            "ES" -> true
            "EV" -> true
            "翼放EC" -> true
            "翼放EM" -> true
            "翼放ES" -> true
            "翼放EV" -> true
            else -> false
        }
    }

    /**
     * Returns true only for the three names that carImageFrom maps to the myx images.
     */
    fun isSUVCarFrom(seriesName: String?): Boolean {
        return when (seriesName) {
            "MU-X" -> true
            "牧游侠" -> true
            "牧游侠汽油" -> true
            else -> false
        }
    }

}
