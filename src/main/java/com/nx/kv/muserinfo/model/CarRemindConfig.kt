/*
 * Response wrapper whose reassignable KRemindData payload has no default, so callers must pass it,
 * possibly null.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class CarRemindConfig(
    var data:KRemindData?
):BaseModel()
