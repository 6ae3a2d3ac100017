/*
 * Holds a dealer's name, short name, type, address and several phone and contact strings, each
 * nullable with a null default.
 */
package com.nx.isuzu.model

data class MaintainDetailDealerInfo(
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
