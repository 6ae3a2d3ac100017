/*
 * Pairs BaseModel with a required, non-null list of InfoReadCounData counts.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class InfoReadCountModel(
    val data: List<InfoReadCounData>
): BaseModel()
