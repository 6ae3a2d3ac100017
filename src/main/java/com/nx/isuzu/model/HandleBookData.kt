/*
 * Holds one page of handle book entries, with the paging counts kept as nullable strings.
 */
package com.nx.isuzu.model

data class HandleBookData(
    val pageData: List<HandleBookPageData>? = null,
    val pageIndex: String? = null,
    val pageSize: String? = null,
    val totalCount: String? = null,
    val totalPage: String? = null
)
