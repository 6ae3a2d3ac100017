package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

/**
 * 保养手册信息
 */
data class MaintenanceBookModel(
    val data: List<Data>? = null,
) : BaseModel()
