/*
 * Describes one handle book entry. Only progress, downloadFile and startDownload are mutable, and
 * they default to zero or null, so their values can change after the entry is created.
 */
package com.nx.isuzu.model

data class HandleBookPageData(
    val instructions: String? = null,
    val id: String? = null,
    val materialCodes: String? = null,
    val name: String? = null,
    val status: String? = null,
    var progress: Int = 0,
    var downloadFile: String? = null,
    var startDownload: Int = 0,
    val isDefault: Boolean? = false
)
