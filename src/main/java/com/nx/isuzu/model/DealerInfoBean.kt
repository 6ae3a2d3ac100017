package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 服务商信息
 */
@Parcelize
data class DealerInfoBean(
    var id: Int = 0,//id
    var createTime: Long = 0L,
    var updateTime: Long = 0L,
    var parentId: Int = 0,//上级服务商id
    var parentName: String? = null,//上级服务商名称
    var dealerType: String? = null,//服务商类型
    var name: String? = null,//服务商名称
    var code: String? = null,//服务商编码
    var contactName: String? = null,//联系人名称
    var contactPhone: String? = null,//联系人电话
    var longitude: String? = null,//经度
    var latitude: String? = null,//纬度
    var address: String? = null,//详细地址
    var status: String? = null//状态
):Parcelable
