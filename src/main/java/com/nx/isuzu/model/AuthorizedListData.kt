/*
 * Holds one page of AuthorizedListPageData entries with paging counters stored as nullable
 * strings, and @Parcelize generates its Parcelable code.
 */
package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AuthorizedListData(
    val pageData: MutableList<AuthorizedListPageData>,
    val pageIndex: String? = null,
    val pageSize: String? = null,
    val totalCount: String? = null,
    val totalPage: String? = null
) : Parcelable
