package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 服务站信息
 */
@Parcelize
data class MaintenanceProcessServiceStationInfo(
    /**
     * 服务站编号
     */
    val code: String? = null,
    /**
     * 服务站名称
     */
    val name: String? = null,
    /**
     * 服务站联系人名称
     */
    val servicerName: String? = null,
    /**
     * 服务站经度
     */
    val longitude: String? = null,
    /**
     *服务站纬度
     */
    val latitude: String? = null,
    /**
     * 服务站地址
     */
    val address: String? = null,
    /**
     * 服务站联系人电话
     */
    val servicerPhoneNumber: String? = null
):Parcelable
