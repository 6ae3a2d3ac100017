package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 维修项目
 */
@Parcelize
data class MaintenanceProcessRepairItem(
    /**
     * 维修项目代码
     */
    val code: String? = null,
    /**
     * 维修项目名称
     */
    val name: String? = null,
    /**
     * 维修状态
     */
    val repairStatus: String? = null,
    /**
     * 工时单价
     */
    val unitCost: Float = 0F,
    /**
     * 工时定额
     */
    val workHours: Float = 0F
):Parcelable
