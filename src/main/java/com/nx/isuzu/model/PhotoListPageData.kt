/*
 * Describes one photo entry; every field is nullable and defaults to null, and sort holds a list
 * of strings.
 */
package com.nx.isuzu.model

data class PhotoListPageData(
    val id: String? = null,
    val link: String? = null,
    val path: String? = null,
    val remark: String? = null,
    val shelfTime: String? = null,
    val sort: List<String>? = null,
    val sortNumber: String? = null,
    val status: String? = null
)
