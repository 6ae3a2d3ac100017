/*
 * Bundles four optional text fields, each defaulting to null, into a value that Parcelize makes
 * parcelable.
 */
package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MaintenanceProcessMaintenanceInfo(
    val entryTime: String? = null,
    val phoneNumber: String? = null,
    val reservationNumber: String? = null,
    val sender: String? = null,
) : Parcelable
