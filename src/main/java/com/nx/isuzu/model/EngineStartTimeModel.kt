/*
 * Wraps a non-null engineStartTimeData payload as a BaseModel subclass.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class EngineStartTimeModel(val data: engineStartTimeData):BaseModel()
