/*
 * Row data read by PoiSearchHistoryAdapter; distance defaults to empty, coordinates to null.
 */
package com.nx.isuzu.adapter

data class PoiSearchHistoryItem(
    val keyword: String,
    var distance: String = "",
    var latitude: Double? = null,
    var longitude: Double? = null,
)
