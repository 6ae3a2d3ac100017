/*
 * Holds one fitting's detail record, with every field nullable and defaulting to null.
 */
package com.nx.isuzu.model

data class FittingDetailData(
	val attributes: FittingDetailAttributes? = null,
	val code: String? = null,
	val id: String? = null,
	val name: String? = null,
	val picture: String? = null
)
