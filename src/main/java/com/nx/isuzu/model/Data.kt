/*
 * Groups content, id and nextFlag with an Item list; both the list and each of its elements may be
 * null.
 */
package com.nx.isuzu.model

data class Data(
    val content: String? = null,
    val id: String? = null,
    val nextFlag: String? = null,
    val itemList: List<Item?>? = null
)
