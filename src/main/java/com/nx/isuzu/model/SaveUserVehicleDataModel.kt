/*
 * Holds two optional text values that default to null when not supplied.
 */
package com.nx.isuzu.model

data class SaveUserVehicleDataModel(
    val appealTypel: String? = null,
    val appealTypelStr: String? = null
)
