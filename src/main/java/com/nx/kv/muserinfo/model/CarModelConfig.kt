/*
 * Carries a mutable, nullable SendToCarConfig as the data of a BaseModel subclass.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class CarModelConfig(
    var data: SendToCarConfig?
) : BaseModel()
