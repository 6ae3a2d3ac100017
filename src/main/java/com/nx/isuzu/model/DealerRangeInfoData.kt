/*
 * Holds one page of dealer range entries with required numeric paging counts.
 */
package com.nx.isuzu.model

data class DealerRangeInfoData(
    val pageData: List<DealerRangeInfoPageData>,
    val pageIndex: Double,
    val pageSize: Double,
    val totalCount: Double,
    val totalPage: Double
)
