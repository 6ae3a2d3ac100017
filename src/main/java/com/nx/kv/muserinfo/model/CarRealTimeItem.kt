/*
 * Holds one reading as nullable code, name, unit and value strings, all defaulting to null,
 * parceled via @Parcelize.
 */
package com.nx.kv.muserinfo.model

import android.os.Parcelable

@kotlinx.android.parcel.Parcelize
data class CarRealTimeItem(
    val code: String? = null,
    val name: String? = null,
    val unit: String? = null,
    val value: String? = null
) : Parcelable
