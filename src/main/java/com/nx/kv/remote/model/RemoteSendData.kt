/*
 * Holds a single optional sendId string.
 */
package com.nx.kv.remote.model

data class RemoteSendData(
val sendId: String? = null
)
