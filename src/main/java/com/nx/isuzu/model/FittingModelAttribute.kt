/*
 * Holds a name and value pair, both nullable Strings defaulting to null.
 */
package com.nx.isuzu.model

data class FittingModelAttribute(
	val name: String? = null,
	val value: String? = null
)
