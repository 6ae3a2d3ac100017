/*
 * Wraps one RemoteSendData payload in a non-null data field on a BaseModel subclass.
 */
package com.nx.kv.remote.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class RemoteSendModel(
    val data: RemoteSendData,
) : BaseModel()
