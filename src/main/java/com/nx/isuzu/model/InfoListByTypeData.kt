/*
 * Every field, isDeleted included, is a nullable String defaulting to null, so flags are carried
 * as text.
 */
package com.nx.isuzu.model

data class InfoListByTypeData(
    val code: String? = null,
    val createBy: String? = null,
    val createTime: String? = null,
    val id: String? = null,
    val isDeleted: String? = null,
    val name: String? = null,
    val updateBy: String? = null,
    val updateTime: String? = null
)
