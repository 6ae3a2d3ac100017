/*
 * One record linking userId to vehicleId with a type, createTime and userInfo, and its ids are
 * typed as Double.
 */
package com.nx.isuzu.model

data class BindCarInfoPageData(
    val createTime: String,
    val id: Double,
    val type: String,
    val userId: Double,
    val userInfo: BindCarInfoUserInfo,
    val vehicleId: Double
)
