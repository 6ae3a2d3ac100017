/*
 * Wraps one required CheckVinData as data on top of BaseModel, parcelled through @Parcelize.
 */
package com.nx.isuzu.model

import android.os.Parcelable

import com.nx.kv.projectstructureutils.base.model.BaseModel

import kotlinx.android.parcel.Parcelize

@Parcelize
data class CheckVinModel(
    val data: CheckVinData
): BaseModel(), Parcelable
