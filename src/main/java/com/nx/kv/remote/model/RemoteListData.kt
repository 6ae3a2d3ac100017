/*
 * A flat command entry whose param, code, id and name are all optional and read-only.
 */
package com.nx.kv.remote.model

data class RemoteListData(
val param: String? = null,
val cmdCode: String? = null,
val cmdId: String? = null,
val cmdName: String? = null
)
