/*
 * Holds one item's id, title, address, coordinates and type, all required and non-null.
 */
package com.nx.isuzu.model

data class ServicePoiUiItem(
    val id: String,
    val title: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val poiType: String
)
