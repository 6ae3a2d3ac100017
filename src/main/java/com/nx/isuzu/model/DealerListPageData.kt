/*
 * Holds one dealer's details as nullable strings, each defaulting to null, so a record can be
 * built with only the fields that are known. Being Parcelable, it can be passed between Android
 * components in an Intent or Bundle.
 */
package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code from the primary constructor, so any field added there is
 * carried automatically. Latitude and longitude are strings, so callers must parse them and handle
 * null or non-numeric values.
 */
@Parcelize
data class DealerListPageData(
    val address: String? = null,
    val brandId: String? = null,
    val brandName: String? = null,
    val cityCode: String? = null,
    val cityName: String? = null,
    val closeTime: String? = null,
    val code: String? = null,
    val contactName: String? = null,
    val contactPhone: String? = null,
    val countryCode: String? = null,
    val dealerType: String? = null,
    val districtCode: String? = null,
    val districtName: String? = null,
    val email: String? = null,
    val englishName: String? = null,
    val hotPhone: String? = null,
    val id: String? = null,
    val idNumber: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    val name: String? = null,
    val noticeMan: String? = null,
    val noticePhone: String? = null,
    val openTime: String? = null,
    val postCode: String? = null,
    val provinceCode: String? = null,
    val provinceName: String? = null,
    val remark: String? = null,
    val salePhone: String? = null,
    val servicePhone: String? = null,
    val shortName: String? = null,
    val status: String? = null
) : Parcelable
