/*
 * Holds one OTA upgrade task record for a vehicle; OtaTaskModel carries it as its data.
 */
package com.nx.isuzu.model

/**
 * Every property is nullable and mutable, and the data class equality compares all seventeen
 * fields.
 */
data class NewTaskBean(
    var taskId: String?,
    var uuid: String?,
    var vin: String?,
    var taskName: String?,
    var taskVersion: String?,
    var releaseNotes: String?,
    var disclaimer: String?,
    var ecuList: String?,
    var startTime: String?,
    var endTime: String?,
    var upgradeTime: String?,
    var state: String?,
    var isDeleted: Int?,
    var createTime: Long?,
    var updateTime: Long?,
    var reserveTime: String?,
    var cmdState: Int?
)
