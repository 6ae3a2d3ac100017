package com.nx.kv.muserinfo.model

/**
 * Weibo user info, read as is (no BaseModel code).
 */
data class SinaInfoItem(
    var id: Long? = null,
    var screen_name: String? = null,
    var gender: String? = null,
    var location: String? = null,
    var profile_image_url: String? = null
)
