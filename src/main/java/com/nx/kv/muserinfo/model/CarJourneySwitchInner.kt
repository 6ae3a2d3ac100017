/*
 * Pairs a vin with an integer status, and either may be null.
 */
package com.nx.kv.muserinfo.model

data class CarJourneySwitchInner(
    val vin: String?,
    val status: Int?,
)
