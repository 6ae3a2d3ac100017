package com.nx.isuzu.model

/**
 * 保养 评价
 */
data class MaintainDetailEvaluate(
    val content: String? = null,
    val score: String? = null,
)
