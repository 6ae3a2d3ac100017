/*
 * Holds one page of dealer entries with optional string paging counts; @Parcelize generates the
 * Parcelable code.
 */
package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DealerListData(
    val pageData: MutableList<DealerListPageData>,
    val pageIndex: String? = null,
    val pageSize: String? = null,
    val totalCount: String? = null,
    val totalPage: String? = null
) : Parcelable
