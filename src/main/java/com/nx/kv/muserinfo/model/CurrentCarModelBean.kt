package com.nx.kv.muserinfo.model

/**
 * 当前所选指定车型的数据信息
 */
data class CurrentCarModelBean (
    val acquisitionTime: String? = null,
    val deviceId: String? = null,
    val energyType: String? = null,
    val groupItems: List<CurrentCarModelGroupItem>? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    val mileage: String? = null,
    val speed: String? = null,
    val status: String? = null
)
