/*
 * A BaseModel subtype that wraps one RemoteCmdData payload, which may be null.
 */
package com.nx.kv.remote.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class RemoteCmdListModel(
val data: RemoteCmdData? = null
) : BaseModel()
