/*
 * Wraps a nullable list of FittingDetailData records on top of BaseModel.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class FittingDetailModel(
	val data: List<FittingDetailData>? = null
) : BaseModel()
