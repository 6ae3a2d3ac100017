package com.nx.kv.projectstructureutils.base.model

/**
 * @des       : 公共返回信息
 *
 */
open class BaseModel(
        var code: String? = null,

        var description: String? = null
)
