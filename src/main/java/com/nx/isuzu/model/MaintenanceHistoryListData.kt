package com.nx.isuzu.model

/**
 * 保养履历Data
 */
data class MaintenanceHistoryListData(
    val pageData: List<MaintenanceHistoryListPageData>? = null,
    val pageIndex: String? = null,
    val pageSize: String? = null,
    val totalCount: String? = null,
    val totalPage: String? = null,
)
