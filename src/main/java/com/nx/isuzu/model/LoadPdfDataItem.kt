/*
 * Pairs a page number, default 0, with nullable content; @Parcelize generates the Parcelable
 * implementation.
 */
package com.nx.isuzu.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class LoadPdfDataItem(var page: Int? = 0, var content: String? = null) : Parcelable
