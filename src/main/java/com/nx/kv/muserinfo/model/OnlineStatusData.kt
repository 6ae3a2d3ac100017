/*
 * Payload of OnlineStatusModel; every property has a default, so OnlineStatusData() gives
 * onlineStatus false and all others null.
 */
package com.nx.kv.muserinfo.model

data class OnlineStatusData(
    val onlineStatus: Boolean? = false,
    val headImgUrl: String? = null,
    val hash: String? = null,
    val nickName: String? = null,
    val token: String? = null,
    val phoneNumber: String? = null,
    val mdn: String? = null,
    val iccid: String? = null
)
