/*
 * Parcelable record of one installed device, keyed by imei, with string fields for its model,
 * versions and status.
 */
package com.nx.isuzu.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * imei is the only property without a default and is non-null, so every caller must pass it; the
 * rest may be omitted and stay null.
 */
@Parcelize
data class CheckVinInstalleviceInfo(
    val createTime: String? = null,
    val deviceModelId: String? = null,
    val firmwareVersion: String? = null,
    val from: String? = null,
    val id: String? = null,
    val imei: String,
    val isDeleted: String? = null,
    val manufactureId: String? = null,
    val remark: String? = null,
    val sn: String? = null,
    val softwareVersion: String? = null,
    val status: String? = null,
    val type: String? = null,
    val updateTime: String? = null,
    val vehicleId: String? = null
): Parcelable
