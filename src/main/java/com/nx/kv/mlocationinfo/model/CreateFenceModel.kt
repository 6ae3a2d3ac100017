package com.nx.kv.mlocationinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

/**
 * The created fence's id.
 */
data class CreateFenceModel(
    val data: FenceData? = null
) : BaseModel()
