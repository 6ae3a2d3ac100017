/*
 * A BaseModel subclass holding one reassignable CheckData value that must be passed in, though it
 * may be null.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class VehicleCheckHistory(var data: CheckData?): BaseModel()
