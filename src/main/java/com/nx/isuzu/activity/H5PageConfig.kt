/*
 * Holds settings for opening one web page: its URL, header options, an optional right-side action
 * and flags.
 */
package com.nx.isuzu.activity

data class H5PageConfig(
    val url: String,
    val title: String? = null,
    val showHeader: Boolean = true,
    val headerRightAction: H5HeaderAction? = null,
    val includeVehicleOnlineStatus: Boolean = false,
    val notifyOnClose: Boolean = false,
    val referrer: String? = null,
    val pageKey: String? = null
)
