/*
 * Holds four immutable nullable strings named LF, LR, RF and RR, each defaulting to null.
 */
package com.nx.kv.muserinfo.model

data class DoorModel(
    val LF: String? = null,
    val LR: String? = null,
    val RF: String? = null,
    val RR: String? = null
)
