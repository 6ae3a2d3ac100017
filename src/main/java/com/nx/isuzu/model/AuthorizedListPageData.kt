/*
 * A single parcelable list entry whose name and id are both optional and default to null.
 */
package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AuthorizedListPageData(
    val name: String? = null,
    val id: String? = null,
) : Parcelable
