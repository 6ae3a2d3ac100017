/*
 * Holds a send time as separate optional text parts, each defaulting to null and none parsed into
 * numbers.
 */
package com.nx.isuzu.model

data class PushInfoDetailSendTime(
    val date: String? = null,
    val day: String? = null,
    val hours: String? = null,
    val minutes: String? = null,
    val month: String? = null,
    val seconds: String? = null,
    val time: String? = null,
    val timezoneOffset: String? = null,
    val year: String? = null
)
