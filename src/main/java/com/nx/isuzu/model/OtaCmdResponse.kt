/*
 * Wraps an optional TraceObject payload in a BaseModel response.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class OtaCmdResponse(
    var data: TraceObject?
) : BaseModel()
