/*
 * Immutable Parcelable record of owner and vehicle details plus four optional strings, every
 * property defaulting to null.
 */
package com.nx.isuzu.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CheckVinData(
    val ownerInfo: CheckVinOwnerInfo? = null,
    val vehicleInfo: CheckVinVehicleInfo? = null,
    val realNameStatus: String? = null,
    val appealTypel: String? = null,
    val reason: String? = null,
    val contactPhoneNum: String? = null
): Parcelable
