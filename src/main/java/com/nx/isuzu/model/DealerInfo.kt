/*
 * Immutable dealer record whose ten string fields all default to null, so any subset can be given
 * when constructing it.
 */
package com.nx.isuzu.model

data class DealerInfo(
    val address: String? = null,
    val dealerType: String? = null,
    val hotPhone: String? = null,
    val id: String? = null,
    val name: String? = null,
    val noticeMan: String? = null,
    val noticePhone: String? = null,
    val salePhone: String? = null,
    val servicePhone: String? = null,
    val shortName: String? = null
)
