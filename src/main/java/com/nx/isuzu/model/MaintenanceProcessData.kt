/*
 * Holds one maintenance process snapshot that can be handed between Android components through a
 * Parcel.
 */
package com.nx.isuzu.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * The Parcelize annotation generates the Parcel writing and reading code from the primary
 * constructor, so every property type must be supported by it. The info fields and the problem
 * list have no defaults and must be supplied non-null.
 */
@Parcelize
data class MaintenanceProcessData(
    val maintenanceInfo: MaintenanceProcessMaintenanceInfo,
    val maintenanceSchedule: String? = null,
    val predictTime: String? = null,
    val problemList: List<MaintenanceProcessProblem>,
    val repairInfo: MaintenanceProcessRepairInfo,
    val serviceStationInfo: MaintenanceProcessServiceStationInfo,
    val vehicleInfo: MaintenanceProcessVehicleInfo,
    val maintainId: String? = null,
    val serviceType: String? = null
):Parcelable
