/*
 * Wraps a required, non-null CarJourneyData in a BaseModel.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class CarJoneralList(
    val data: CarJourneyData
) : BaseModel()
