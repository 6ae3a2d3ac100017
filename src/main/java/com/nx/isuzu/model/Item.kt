/*
 * Holds a single optional name, which is null when not supplied.
 */
package com.nx.isuzu.model

data class Item(
    val name: String? = null
)
