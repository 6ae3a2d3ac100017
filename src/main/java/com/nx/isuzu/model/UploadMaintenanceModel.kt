/*
 * A BaseModel subclass carrying only an optional id string, null by default.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class UploadMaintenanceModel(
    val id: String? = null
): BaseModel()
