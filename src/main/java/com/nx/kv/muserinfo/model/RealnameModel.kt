package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

/**
 * Real-name state of a vehicle's SIM: data is 1 when certified.
 */
data class RealnameModel(
    val data: Int? = null
) : BaseModel()
