/*
 * Wraps one nullable FittingModelData page on top of BaseModel.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class FittingModel(
	val data: FittingModelData? = null
) : BaseModel()
