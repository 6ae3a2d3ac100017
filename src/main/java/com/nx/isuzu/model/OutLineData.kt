/*
 * Parcelable outline entry holding a nullable title, a page index and a native pointer value.
 */
package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OutLineData(
    var title: String? = null,
    var pageIdx: Long = 0,
    var mNativePtr: Long = 0,
) : Parcelable
