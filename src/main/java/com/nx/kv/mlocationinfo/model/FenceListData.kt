/*
 * A Parcelable page of fence results: pageData holds the items and must be supplied, while each
 * paging count is an optional string.
 */
package com.nx.kv.mlocationinfo.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class FenceListData(
    val limit: String? = null,
    val offset: String? = null,
    val pageData: List<FenceListPageData>,
    val pageIndex: String? = null,
    val pageSize: String? = null,
    val totalCount: String? = null,
    val totalPage: String? = null
) : Parcelable
