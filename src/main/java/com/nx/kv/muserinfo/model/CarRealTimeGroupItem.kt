/*
 * Groups a nullable list of CarRealTimeItem entries under a code and name; @Parcelize generates
 * the parceling code.
 */
package com.nx.kv.muserinfo.model

import android.os.Parcelable

@kotlinx.android.parcel.Parcelize
data class CarRealTimeGroupItem(
    val groupCode: String? = null,
    val groupName: String? = null,
    val items: List<CarRealTimeItem>? = null,
) : Parcelable
