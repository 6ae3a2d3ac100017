/*
 * Response wrapper carrying an optional CurrentCarModelBean payload, which is null when absent.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class CurrentCarsModel (
    val data: CurrentCarModelBean? = null
) : BaseModel()
