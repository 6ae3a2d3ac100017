/*
 * Keeps repair times, technician and total amount as nullable strings, leaving any parsing to
 * callers.
 */
package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MaintenanceProcessRepairInfo(
    val endTime: String? = null,
    val startTime: String? = null,
    val technician: String? = null,
    val totalAmount: String? = null,
) : Parcelable
