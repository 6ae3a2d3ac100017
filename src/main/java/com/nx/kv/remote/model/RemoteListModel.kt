/*
 * A BaseModel subtype that holds an optional list of RemoteListData entries.
 */
package com.nx.kv.remote.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class RemoteListModel(
val data: List<RemoteListData>? = null
) : BaseModel()
