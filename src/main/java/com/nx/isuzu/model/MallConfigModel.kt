/*
 * Wraps one MallConfigData as the data field of a BaseModel subclass.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class MallConfigModel ( val data: MallConfigData) : BaseModel()
