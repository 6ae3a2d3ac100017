/*
 * One entry with code, name, unit and value, each a nullable string, so numbers stay text.
 */
package com.nx.kv.muserinfo.model

data class CurrentCarModelItem (
    val code: String? = null,
    val name: String? = null,
    val unit: String? = null,
    val value: String? = null
)
