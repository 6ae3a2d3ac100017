/*
 * Holds one page of CarModelPageData with its paging counters, all kept as nullable Strings that
 * default to null.
 */
package com.nx.kv.muserinfo.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CarModelBean(
    val limit: String? = null,
    val offset: String? = null,
    val pageData: List<CarModelPageData>? = null,
    val pageIndex: String? = null,
    val pageSize: String? = null,
    val totalCount: String? = null,
    val totalPage: String? = null
):Parcelable
