package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

/**
 * 保养履历
 */
data class MaintenanceHistoryListModel(
    val data: MaintenanceHistoryListData,
) : BaseModel()
