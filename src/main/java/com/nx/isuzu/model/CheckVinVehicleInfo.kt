/*
 * Carries a vehicle record looked up by VIN, with its installed devices, as a Parcelable that
 * Android components can pass; every field is nullable and defaults to null.
 */
package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code from the constructor properties, so the installDeviceInfo
 * elements must be a type Parcelize can write.
 */
@Parcelize
data class CheckVinVehicleInfo(
    val brandId: String? = null,
    val iccid: String? = null,
    val brandName: String? = null,
    val chassisNumber: String? = null,
    val createTime: String? = null,
    val engineNumber: String? = null,
    val engineType: String? = null,
    val id: String? = null,
    val installDeviceInfo: List<CheckVinInstalleviceInfo>? = null,
    val isDeleted: String? = null,
    val licensePlate: String? = null,
    val modelId: String? = null,
    val modelName: String? = null,
    val seriesId: String? = null,
    val seriesName: String? = null,
    val updateTime: String? = null,
    val vehicleModelId: String? = null,
    val vehicleModelName: String? = null,
    val vin: String? = null,
    val vehicleConnectedFlag:Int?=null
) : Parcelable
