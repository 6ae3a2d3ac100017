package com.nx.kv.projectstructureutils.base.model

/**
 * @des       : 登录信息 data
 *
 */

data class LoginData(
        var hash: String? = null,
        var token: String? = null
)
