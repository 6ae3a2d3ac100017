/*
 * Holds a creation time split into separate string parts (date, year, month, day, hours, minutes,
 * seconds) plus time and timezone offset, each nullable and null by default.
 */
package com.nx.isuzu.model

data class PushInfoDetailCreateTime(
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
