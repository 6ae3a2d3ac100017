/*
 * All five fields are nullable and mutable but have no defaults, so each constructor call must
 * pass every one.
 */
package com.nx.kv.muserinfo.model

data class KRemindData(
    var createTime: String?,
    var hash: String?,
    var id: Int?,
    var remindSwitch: Boolean?,
    var updateTime: String?
)
