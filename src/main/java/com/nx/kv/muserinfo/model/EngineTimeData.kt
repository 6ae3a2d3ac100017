/*
 * stayTime and endTime must be given; startTime may be left out and is then null.
 */
package com.nx.kv.muserinfo.model

data class EngineTimeData(
    val stayTime: Int,
    val startTime: Long? = null,
    val endTime: Long

)
