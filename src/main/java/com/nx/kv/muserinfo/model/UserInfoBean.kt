/*
 * Extends BaseModel with an optional UserInfoData, which defaults to null when not supplied.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class UserInfoBean(val data: UserInfoData? = null) : BaseModel()
