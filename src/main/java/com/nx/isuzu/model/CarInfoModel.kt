/*
 * Wraps one CarInfoData in a BaseModel subclass, with data required and non-null.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class CarInfoModel(
    val data:CarInfoData
): BaseModel()
