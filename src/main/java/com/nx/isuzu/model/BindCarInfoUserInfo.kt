/*
 * Immutable record of a user's numeric age and id, status flag and name.
 */
package com.nx.isuzu.model

data class BindCarInfoUserInfo(
    val age: Double,
    val id: Double,
    val status: Boolean,
    val userName: String
)
