/*
 * Pairs BaseModel with a required, non-null list of InfoListByTypeData entries.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class InfoListByTypeModel(
    val data: List<InfoListByTypeData>
): BaseModel()
