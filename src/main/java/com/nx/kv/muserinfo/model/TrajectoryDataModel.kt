/*
 * Pairs a nullable list of TrajectoryData points with whatever BaseModel carries; the list
 * defaults to null.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class TrajectoryDataModel(val data: List<TrajectoryData>? = null): BaseModel()
