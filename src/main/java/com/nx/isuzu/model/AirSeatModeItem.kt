/*
 * Bundles an icon resource, a title and an optional click callback.
 */
package com.nx.isuzu.model

data class AirSeatModeItem(val iconRes:Int, val title:String, val onClickListener:(()->Unit)?=null)
