/*
 * One page of BindCarInfoPageData, where every paging counter, including limit and offset, is a
 * non-null Double.
 */
package com.nx.isuzu.model

data class BindCarInfoData(
    val limit: Double,
    val offset: Double,
    val pageData: List<BindCarInfoPageData>,
    val pageIndex: Double,
    val pageSize: Double,
    val totalCount: Double,
    val totalPage: Double
)
