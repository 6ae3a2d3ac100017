/*
 * Wraps AuthorizedListData under data, and extends BaseModel while @Parcelize supplies the
 * Parcelable implementation.
 */
package com.nx.isuzu.model

import android.os.Parcelable
import com.nx.kv.projectstructureutils.base.model.BaseModel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AuthorizedListModel(
    val data: AuthorizedListData
):BaseModel(),Parcelable
