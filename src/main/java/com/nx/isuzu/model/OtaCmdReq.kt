/*
 * Carries one OTA command for a task and vehicle, with cmd defaulting to 0.
 */
package com.nx.isuzu.model

data class OtaCmdReq(
    var bookTime: String?,
    var cmd: Int = 0,
    var taskId: String?,
    var vin: String?
)
