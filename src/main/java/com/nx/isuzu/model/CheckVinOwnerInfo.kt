package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 所有者信息
 */
@Parcelize
data class CheckVinOwnerInfo(
    val address: String? = null,
    val cityCode: String? = null,
    val contactName: String? = null,
    val contactPhoneNumber: String? = null,
    val districtCode: String? = null,
    val id: String? = null,
    val idNumber: String? = null,
    val idType: String? = null,
    val name: String? = null,
    val phoneNumber: String? = null,
    val provinceCode: String? = null,
    val remark: String? = null,
    val sex: String? = null,
    val status: String? = null,
    val type: String? = null
): Parcelable
