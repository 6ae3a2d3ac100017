package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

/**
 * 保养 明细
 */
data class MaintainDetailModel(
    val data: MaintainDetailData
) : BaseModel()
