/*
 * Holds one journey's figures for a page, mostly as nullable strings, and makes them Parcelable so
 * an instance can travel inside an Intent or Bundle.
 */
package com.nx.kv.muserinfo.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parceling code from the primary-constructor properties, so any new field
 * must be a constructor val of a parcelable type; tiredlyDriving has no default and must always be
 * passed.
 */
@Parcelize
/**
 * 爱车旅程页面model类
 */
data class CarJourneyPageData(
    val alertCount: String? = null,
    val avgSpeed: String? = null,
    val brakeAbruptlyCount: String? = null,
    val coastingCount: String? = null,
    val duration: String? = null,
    val endAddress: String? = null,
    val endMileage: String? = null,
    val endTime: String? = null,
    val energyType: String? = null,
    val idlingCount: String? = null,
    val maxCurrent: String? = null,
    val maxSpeed: String? = null,
    val maxTemp: String? = null,
    val maxVoltage: String? = null,
    val mileage: String? = null,
    val minTemp: String? = null,
    val minVoltage: String? = null,
    val parkingThrottleCount: String? = null,
    val rapidSpeedUpCount: String? = null,
    val rapidTurnCount: String? = null,
    val speedingCount: String? = null,
    val startAddress: String? = null,
    val startMileage: String? = null,
    val startTime: String? = null,
    val tiredlyDriving: Boolean,
    val vin:String? = null,
    val avgFuel: String? = null
): Parcelable
