package com.nx.isuzu.model

/**
 * 保养 结算
 */
data class MaintainDetailSettlement(
    val content: String? = null,
    val price: String? = null,
)
