/*
 * Wraps the dealer list data in a response model extending BaseModel.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class DealerListModel(
    val data: DealerListData
) : BaseModel()
