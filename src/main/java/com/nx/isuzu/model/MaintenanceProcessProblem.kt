/*
 * Pairs an optional code and name with two required lists, one of repair items and one of
 * materials, all parcelable.
 */
package com.nx.isuzu.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MaintenanceProcessProblem(
    val code: String? = null,
    val name: String? = null,
    val repairItemList: List<MaintenanceProcessRepairItem>,
    val repairMaterialList: List<MaintenanceProcessRepairMaterial>,
) : Parcelable
