/*
 * Holds one page of car journey entries with paging counters kept as strings; every value is
 * nullable and defaults to null.
 */
package com.nx.kv.muserinfo.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code from the constructor properties.
 */
@Parcelize
data class CarJourneyData(
    val limit: String? = null,
    val offset: String? = null,
    val pageData: List<CarJourneyPageData>? = null,
    val pageIndex: String? = null,
    val pageSize: String? = null,
    val totalCount: String? = null,
    val totalPage: String? = null
) : Parcelable
