/*
 * Extends BaseModel to carry optional handle book data, which is null by default.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class HandleBookModel(
    val data: HandleBookData? = null
) : BaseModel()
