/*
 * Response wrapper whose optional CheckExistData payload carries the result string; null by
 * default.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class CheckExistCode(
    val data: CheckExistData? = null,
):BaseModel()
