/*
 * Holds one page of FittingModelPageData records plus paging fields, each paging value kept as a
 * nullable String.
 */
package com.nx.isuzu.model

data class FittingModelData(
	val limit: String? = null,
	val offset: String? = null,
	val pageData: List<FittingModelPageData>? = null,
	val pageIndex: String? = null,
	val pageSize: String? = null,
	val totalCount: String? = null,
	val totalPage: String? = null
)
