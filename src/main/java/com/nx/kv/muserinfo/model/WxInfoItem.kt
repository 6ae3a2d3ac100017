package com.nx.kv.muserinfo.model

/**
 * 微信获取用户个人信息
 *
 */
data class WxInfoItem(
        var openid: String? = null,
        var nickname: String? = null,
        var sex: Int = 0,
        var language: String? = null,
        var city: String? = null,
        var province: String? = null,
        var country: String? = null,
        var headimgurl: String? = null,
        var unionid: String? = null,
        var privilege: List<*>? = null
)
