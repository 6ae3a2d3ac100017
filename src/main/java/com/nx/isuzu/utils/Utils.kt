package com.nx.isuzu.utils

object Utils {
    /** Hawk key: whether the travel tip is still to be shown. */
    const val KEY_TRAVEL_TIP = "key_travel_tip"
}
