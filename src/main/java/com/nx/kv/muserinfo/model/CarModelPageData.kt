/*
 * Holds one vehicle entry and its attached devices as parcelable data, so a whole entry, device
 * list included, can be passed between Android components. CarModelPageData nests a list of
 * DeviceList, and its two checks derive whether the vehicle counts as authorized from its type and
 * accreditation fields.
 */
package com.nx.kv.muserinfo.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CarModelPageData(
    val action: String? = null,
    var isDefault: String? = null,
    val licensePlate: String? = null,
    val modelName: String? = null,
    val ownerId: String? = null,
    val ownerName: String? = null,
    val relationId: String? = null,
    val seriesName: String? = null,
    val simPhoneNumber: String? = null,
    val status: String? = null,
    val time: String? = null,
    val type: String? = null,
    val vehicleId: String? = null,
    var vin: String? = null,
    val errorMsg:String?=null,
    val iccid: String? = null,
    val modelCode: String? = null,
    val energyType: String? = null,
    val expiryTime:String?=null,
    val bleMacAddress:String?=null,
    val realNameStatus: Int? =0,
    val realNameStatusStr: String? = null,
    var authType: String? = null,
    var authStatus: String? = null,
    var deviceList: List<DeviceList>?= listOf(),
    val appealTypel: String?=null,
    val appealTypelStr: String?=null,
    val idNumber:String?=null
):Parcelable{
    /**
     * True only when authType is exactly "ACCREDIT" and authStatus is exactly "SUCCEED"; the
     * constants sit on the left, so a null field gives false.
     */
    fun isAccreditSuccess(): Boolean {
        return "ACCREDIT" == authType  && "SUCCEED" == authStatus
    }
    fun isAuthorizedVehicle(): Boolean {
        // Type "AUTHORIZED" is enough by itself; otherwise the accreditation check decides, so a
        // null type with "ACCREDIT" and "SUCCEED" still returns true.
        return type == "AUTHORIZED" || isAccreditSuccess()
    }

}

/**
 * Only customDeviceId has a default, so callers must pass every other field, even if null.
 */
@Parcelize
data class DeviceList(
    val deviceType: String?, // 设备类型
    val deviceId: String?, // 设备ID
    val deviceTypeName: String?, // 设备名称
    val authStatusName: String?, // 设备侧二次验证状态
    val authStatus: String?,
    val openStatusName: String?, // 设备控制状态
    val openStatus: String?,
    var power: String?,
    var powerTime: String?,
    var customDeviceId:String?= null
):Parcelable
