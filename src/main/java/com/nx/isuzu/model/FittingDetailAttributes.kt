/*
 * Optional diameter and thickness strings for a fitting, both defaulting to null.
 */
package com.nx.isuzu.model

data class FittingDetailAttributes(
		val diameter: String? = null, //外径
		val thickness: String? = null) //厚度/壁厚
