/*
 * Plain holder for appeal fields, where every property is nullable.
 */
package com.nx.isuzu.model

data class AppealData(
    val vehicleId: String?,
    val IDPic1: String?,
    val IDPic2: String?,
    val facePic: String?,
    val drivingLicense1: String?,
    val drivingLicense2: String?,
    val phoneNumber: String?,
    val appealType: String?,
    val reason: String?,
    val id: String?,
    val status: String?,
    val idpic1: String?,
    val idpic2: String?
)
