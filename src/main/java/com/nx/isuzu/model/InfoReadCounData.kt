/*
 * Holds a keyed, named count; count defaults to 0 but may still be null.
 */
package com.nx.isuzu.model

data class InfoReadCounData(
    val count: Int?=0,
    val key: String?=null,
    val name: String?=null
)
