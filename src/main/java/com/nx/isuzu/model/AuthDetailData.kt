/*
 * Parcelable detail record whose parceling code @Parcelize generates, and keyId is its only
 * mutable field.
 */
package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AuthDetailData(
    var keyId:String,
    val vin:String,
    val mobile:String,
    val start:Long,
    val end:Long,
    val func:List<Byte>,
    val kpre:Long
):Parcelable
