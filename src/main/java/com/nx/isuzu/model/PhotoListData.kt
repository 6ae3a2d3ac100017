/*
 * Groups a list of photo entries with paging values, each kept as a nullable string.
 */
package com.nx.isuzu.model

data class PhotoListData(
    val pageData: List<PhotoListPageData>,
    val pageIndex: String? = null,
    val pageSize: String? = null,
    val totalCount: String? = null,
    val totalPage: String? = null
)
