/*
 * Extends BaseModel and carries one required engineStartTimeData value under data.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class EngineStartTimeModel(val data: engineStartTimeData) : BaseModel()
