/*
 * Extends BaseModel and wraps an optional OnlineStatusData, which defaults to null.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class OnlineStatusModel(
    val data: OnlineStatusData? = null
) : BaseModel()
