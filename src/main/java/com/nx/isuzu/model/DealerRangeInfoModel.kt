/*
 * Wraps the dealer range data in a response model extending BaseModel.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class DealerRangeInfoModel(
    val data: DealerRangeInfoData
) : BaseModel()
