/*
 * Nullable string fields for address, coordinates and plate; coordinates stay text, unparsed.
 */
package com.nx.kv.muserinfo.model

data class CarCurrentLocationData(

    val address: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    val plateNumber: String? = null
)
