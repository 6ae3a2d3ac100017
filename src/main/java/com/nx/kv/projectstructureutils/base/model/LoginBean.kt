package com.nx.kv.projectstructureutils.base.model

/**
 * @des       : 登录信息
 *
 */
data class LoginBean(
        val data: LoginData? = null
): BaseModel()
