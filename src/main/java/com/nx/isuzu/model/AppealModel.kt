/*
 * Wraps a single non-null AppealData as the data of a BaseModel.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class AppealModel (val data:AppealData): BaseModel()
