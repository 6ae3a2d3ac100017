package com.nx.isuzu.push

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * One push message: the shown title and text plus the fields of its extras JSON. action names the
 * business page ("messageCenter", "maintenanceDetail", "loginPage"...), eventMessageType a vehicle
 * event ("2" last-kilometer navigation at location "lat,lon", "5" OTA, "6" health check) with its
 * otaRdsStates and description.
 */
@Parcelize
data class PushModel(
    var action: String? = null,
    var alert: String? = null,
    var title: String? = null,
    var content: String? = null,
    var eventMessageType: String? = null,
    var messageType: String? = null,
    var location: String? = null,
    var description: String? = null,
    var otaRdsStates: Int? = null
) : Parcelable
