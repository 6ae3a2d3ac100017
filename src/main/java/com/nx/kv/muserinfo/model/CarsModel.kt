package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

/**
 * 所有车辆列表返回实体
 */
data class CarsModel (
    val data: CarModelBean? = null
) : BaseModel()
