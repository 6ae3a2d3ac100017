/*
 * Extends BaseModel with one nullable id, which defaults to null when omitted.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class AppealCarModel (
    val id: String?=null
):BaseModel()
