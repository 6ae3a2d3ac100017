/*
 * Extends BaseModel with a required UploadData, whose path itself may still be null.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class UploadImg(val data: UploadData) : BaseModel()
