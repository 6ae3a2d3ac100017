/*
 * Response wrapper that adds an optional CarRealTimeData payload to BaseModel, defaulting to null.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class CarRealTimeModel (
    val data: CarRealTimeData? = null
) : BaseModel()
