/*
 * Extends BaseModel; data defaults to null, so callers must check it before reading hash or token.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class LoginBean(
    val data: LoginData? = null
) : BaseModel()
