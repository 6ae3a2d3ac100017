/*
 * Holds one nullable type string and, through @Parcelize, can be passed in Android Parcels.
 */
package com.nx.kv.muserinfo.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DeviceList(var type: String? = null): Parcelable
