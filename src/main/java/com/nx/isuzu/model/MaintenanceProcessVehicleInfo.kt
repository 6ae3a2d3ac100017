package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 车辆信息
 */
@Parcelize
data class MaintenanceProcessVehicleInfo(
    /**
     * 进站里程
     */
    val inboundMileage: String? = null,
    /**
     * 车牌号
     */
    val licensePlate: String? = null,
    /**
     * 下次保养时间
     */
    val nextMaintenanceTime: String? = null,
    /**
     * 车辆编号（vinCode)
     */
    val vin: String? = null,
    /**
     * 是否三包期内
     */
    val isThreeGuaranteeTime: String? = null,
    /**
     * 下次保养里程
     */
    val nextMaintenanceMileage: String? = null
):Parcelable
