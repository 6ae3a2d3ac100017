/*
 * Holds a user's profile as twenty nullable strings plus one nested LoginHistoryUntil, all
 * defaulting to null, so an instance can be built empty or partly filled.
 */
package com.nx.kv.muserinfo.model

/**
 * Generated equals, hashCode and copy cover all 21 properties; as they are var, reassigning one
 * changes the hash of an instance already stored in a hash-based set or map.
 */
data class UserInfoData(
    var birthday: String? = null,
    var cityCode: String? = null,
    var cityName: String? = null,
    var createTime: String? = null,
    var districtName: String? = null,
    var email: String? = null,
    var expirationTime: String? = null,
    var hash: String? = null,
    var headImgUrl: String? = null,
    var id: String? = null,
    var isDeleted: String? = null,
    var name: String? = null,
    var nickName: String? = null,
    var parentId: String? = null,
    var phoneNumber: String? = null,
    var provinceCode: String? = null,
    var provinceName: String? = null,
    var sex: String? = null,
    var status: String? = null,
    var loginHistoryUntil: LoginHistoryUntil? = null,
    var vehicleNumber: String? = null,
)
