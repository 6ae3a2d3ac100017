/*
 * Holds one fitting entry in a page, where attributes is a nullable list while price, counts and
 * times stay nullable Strings.
 */
package com.nx.isuzu.model

data class FittingModelPageData(
	val attributes: List<FittingModelAttribute>? = null,
	val clickNum: String? = null,
	val code: String? = null,
	val createTime: String? = null,
	val id: String? = null,
	val name: String? = null,
	val picture: String? = null,
	val price: String? = null,
	val status: String? = null
)
