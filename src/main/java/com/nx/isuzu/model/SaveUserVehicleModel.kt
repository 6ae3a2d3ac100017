/*
 * Wraps an optional SaveUserVehicleDataModel payload in a BaseModel subclass, with data null
 * unless supplied.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class SaveUserVehicleModel(
    val data: SaveUserVehicleDataModel? = null
): BaseModel()
