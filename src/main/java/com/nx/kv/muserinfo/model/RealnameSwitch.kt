package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

/**
 * Whether real-name certification is switched on.
 */
data class RealnameSwitch(
    val data: Boolean? = null
) : BaseModel()
