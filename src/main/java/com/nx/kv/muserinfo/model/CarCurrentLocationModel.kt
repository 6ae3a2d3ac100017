/*
 * Wraps CarCurrentLocationData in a BaseModel; unlike the agreement wrapper, data is required and
 * non-null.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class CarCurrentLocationModel(
    val data: CarCurrentLocationData,
) : BaseModel()
