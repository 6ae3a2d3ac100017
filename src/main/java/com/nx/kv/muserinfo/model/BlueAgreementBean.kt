/*
 * Flat record of ids, times, user hash, VIN, app and device details; every field is a non-null
 * String with a default.
 */
package com.nx.kv.muserinfo.model

data class BlueAgreementBean(
    val id: String = "",
    val createTime: String = "",
    val updateTime: String = "",
    val userHash: String = "",
    val vin: String = "",
    val appVersion: String = "",
    val deviceType: String = "",
    val deviceOsVersion: String = "",
    val deviceId: String = "",
    val agreementTime: String = "",
    val vehicleId: String = ""
)
