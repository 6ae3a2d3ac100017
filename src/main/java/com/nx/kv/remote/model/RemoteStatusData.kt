/*
 * Holds command status fields as nullable Strings that default to null, so any of them may be left
 * out.
 */
package com.nx.kv.remote.model

data class RemoteStatusData(
    val cmdCode: String? = null,
    val cmdName: String? = null,
    val cmdType: String? = null,
    val sendId: String? = null,
    val status: String? = null,
    val uuid: String? = null,
    val failedReason: String? = null
)
