package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

/**
 * Unread message count of one vehicle.
 */
data class MessageUnRead(
    val data: Int? = null
) : BaseModel()
