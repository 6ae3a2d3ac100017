/*
 * Response model; BucketHelper hands its nullable data string to the caller.
 */
package com.nx.kv.thirdpartyutils.download.bean

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class CommonUrlBean(val data: String?) : BaseModel()
