/*
 * Pairs BaseModel with one required, non-null InfoCenterDetailData payload.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class InfoCenterDetailModel(
    val data: InfoCenterDetailData
): BaseModel()
