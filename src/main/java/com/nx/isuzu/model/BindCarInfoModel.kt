/*
 * Wraps BindCarInfoData under data, and unlike AuthorizedListModel it has no BaseModel parent or
 * Parcelable support.
 */
package com.nx.isuzu.model

data class BindCarInfoModel(
    val data: BindCarInfoData
)
