/*
 * Holds immutable nullable loginFrom and updateTime strings, both defaulting to null.
 */
package com.nx.kv.muserinfo.model

data class LoginHistoryUntil(
    val loginFrom: String? = null,
    val updateTime: String? = null
)
