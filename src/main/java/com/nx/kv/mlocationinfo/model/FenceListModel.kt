/*
 * A BaseModel response whose data field carries one fence-list page.
 */
package com.nx.kv.mlocationinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class FenceListModel(
    val `data`: FenceListData
) : BaseModel()
