/*
 * Four optional strings, each defaulting to null, so any subset can be given; times stay unparsed
 * text.
 */
package com.nx.isuzu.model

data class engineStartTimeData(
    val id: String? = null,
    val userId: String? = null,
    val engineStartTime: String? = null,
    val createTime: String? = null,
)
