/*
 * Groups driving statistics as strings; every field is nullable and defaults to null, so any
 * subset of values still builds a valid instance.
 */
package com.nx.isuzu.model

data class JourneyDataData(
    val avgFuel: String? = null,
    val avgSpeed: String? = null,
    val brakeAbruptlyCount: String? = null,
    val drivingCount: String? = null,
    val drivingMileage: String? = null,
    val drivingTime: String? = null,
    val maxSpeed: String? = null,
    val parkingThrottleCount: String? = null,
    val rapidSpeedUpCount: String? = null,
    val speedingCount: String? = null,
    val tiredlyDrivingCount: String? = null
)
