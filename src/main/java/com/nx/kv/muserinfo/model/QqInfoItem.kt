package com.nx.kv.muserinfo.model

/**
 * QQ user info, read as is (no BaseModel code).
 */
data class QqInfoItem(
    var nickname: String? = null,
    var gender: String? = null,
    var province: String? = null,
    var city: String? = null,
    var figureurl_qq: String? = null
)
