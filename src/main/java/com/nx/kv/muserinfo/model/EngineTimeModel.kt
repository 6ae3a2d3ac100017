/*
 * Extends BaseModel and wraps one required EngineTimeData value under data.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class EngineTimeModel(
    val data: EngineTimeData
) : BaseModel()
