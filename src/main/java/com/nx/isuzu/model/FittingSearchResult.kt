/*
 * Holds a search keyword, a page number defaulting to one, and an optional result model.
 */
package com.nx.isuzu.model

data class FittingSearchResult(
    val keyword: String = "",
    val pageIndex: Int = 1,
    val model: FittingModel? = null
)
