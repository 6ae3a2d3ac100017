/*
 * Extends BaseModel; data defaults to 0, so a value left out reads as zero.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class HideBean(val data: Int = 0) : BaseModel()
