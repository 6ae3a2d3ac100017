/*
 * Named group of CurrentCarModelItem entries, listed in CurrentCarModelBean.groupItems; both
 * fields may be null.
 */
package com.nx.kv.muserinfo.model

data class CurrentCarModelGroupItem (
    val groupName: String? = null,
    val items: List<CurrentCarModelItem>? = null
)
