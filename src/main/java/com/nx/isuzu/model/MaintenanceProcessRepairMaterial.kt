package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 维修项目用料
 */
@Parcelize
data class MaintenanceProcessRepairMaterial(
    /**
     * 材料名称
     */
    val name: String? = null,
    /**
     * 材料编号
     */
    val number: String? = null,
    /**
     * 材料费合计
     */
    val totalPrice: Float = 0F,
    /**
     * 单价
     */
    val unitPrice: String? = null
):Parcelable
