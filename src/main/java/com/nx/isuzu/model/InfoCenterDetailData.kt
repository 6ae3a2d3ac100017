/*
 * Holds one info-center record; every property, including the channels list, is nullable and
 * defaults to null, so any subset may be supplied.
 */
package com.nx.isuzu.model

data class InfoCenterDetailData(
    val channels: List<String>? = null,
    val content: String? = null,
    val createBy: String? = null,
    val createTime: String? = null,
    val customData: String? = null,
    val id: String? = null,
    val sendPerson: String? = null,
    val sendTime: String? = null,
    val sendType: String? = null,
    val status: String? = null,
    val title: String? = null,
    val updateBy: String? = null
)
