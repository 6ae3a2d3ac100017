/*
 * Wraps one PhotoListData as the data member of a BaseModel subclass.
 */
package com.nx.isuzu.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class PhotoListModel(
    val `data`: PhotoListData
) : BaseModel()
