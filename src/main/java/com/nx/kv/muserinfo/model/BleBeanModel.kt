/*
 * Pairs BaseModel with a single BleBean payload, which defaults to null.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class BleBeanModel(
    val data: BleBean? = null,
) : BaseModel()
