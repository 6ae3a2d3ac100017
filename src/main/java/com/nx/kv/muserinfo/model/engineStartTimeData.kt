/*
 * Holds one engine start time record and the user it belongs to.
 */
package com.nx.kv.muserinfo.model

data class engineStartTimeData(
    val id: String? = null,
    val userId:String?=null,
    val engineStartTime: String? = null,
    val createTime: String? = null
)
