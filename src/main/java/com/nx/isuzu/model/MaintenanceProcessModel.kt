/*
 * Wraps a required, non-null data list in a BaseModel that can also be parcelled.
 */
package com.nx.isuzu.model

import android.os.Parcelable
import com.nx.kv.projectstructureutils.base.model.BaseModel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MaintenanceProcessModel(
    val data: List<MaintenanceProcessData>,
) : BaseModel(), Parcelable
