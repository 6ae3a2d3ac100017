/*
 * Holds one record of named string fields, all nullable and defaulting to null so a record can be
 * built with any subset of them, and is Parcelable so it can be passed between Android components.
 */
package com.nx.kv.mlocationinfo.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FenceListPageData(
    val centerAddr:String?=null,
    val centerLatitude:String?=null,
    val centerLongitude:String?=null,
    val cityCode:String?=null,
    val createBy:String?=null,
    val createTime:String?=null,
    val districtCode:String?=null,
    val endAddr:String?=null,
    val endLatitude:String?=null,
    val endLongitude:String?=null,
    val hash:String?=null,
    val  id:String?=null,
    val isIn:String?=null,
    val isNoParking:String?=null,
    val isOut:String?=null,
    val monitorEndTime:String?=null,
    val monitorStartTime:String?=null,
    val name:String?=null,
    val offsetDistance:String?=null,
    val planningStrategy:String?=null,
    val points:String?=null,
    val provinceCode:String?=null,
    val radius:String?=null,
    val speedLimit:String?=null,
    val startAddr:String?=null,
    val startLatitude:String?=null,
    val startLongitude:String?=null,
    val systemType:String?=null,
    val type:String?=null,
    val vehicleCount:String?=null,
    val status:String?=null
):Parcelable
