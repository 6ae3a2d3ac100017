/*
 * Carries one non-null JourneyDataData in data, on top of whatever BaseModel holds.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class JourneyDataModel(val data: JourneyDataData) : BaseModel()
