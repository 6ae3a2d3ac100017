/*
 * Formats repair-process data for display, turning null or blank text and dates into a "--"
 * placeholder.
 */
package com.nx.isuzu.utils

import com.nx.isuzu.model.MaintenanceProcessData

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object RepairProcessUiFormatter {

    fun text(value: String?): String {
        return value?.trim().takeUnless { it.isNullOrEmpty() } ?: "--"
    }

    fun date(value: String?): String {
        return formatDate(value, "yyyy.MM.dd")
    }

    fun dateTime(value: String?): String {
        return formatDate(value, "yyyy.MM.dd HH:mm")
    }

    fun stage(data: MaintenanceProcessData?): Int {
        // Non-numeric or out-of-range schedules map to 0, so "5" and "abc" both give 0. status
        // treats 1 to 3 as in progress and 4 as done.
        return (data?.maintenanceSchedule?.toIntOrNull() ?: 0).takeIf { it in 1..4 } ?: 0
    }

    fun status(data: MaintenanceProcessData?): String {
        return if (stage(data) in 1..3) "维保服务进行中" else if (stage(data) == 4) "维保服务已完成" else "--"
    }

    fun serviceType(data: MaintenanceProcessData?): String {
        return text(data?.serviceType)
    }

    fun licensePlate(data: MaintenanceProcessData?): String {
        return data?.vehicleInfo?.licensePlate?.trim().takeUnless { it.isNullOrEmpty() }
            ?: text(data?.vehicleInfo?.vin)
    }

    fun amount(value: String?): String {
        val amount = value?.trim()
        if (amount.isNullOrEmpty()) return "¥ --"
        return if (amount.startsWith("¥")) amount else "¥ $amount"
    }

    fun amount(value: Float): String {
        // The pattern "0.##" drops trailing zeros, so 3f gives "¥ 3" and 12.5f gives "¥ 12.5".
        return "¥ ${DecimalFormat("0.##").format(value)}"
    }

    private fun formatDate(value: String?, pattern: String): String {
        val rawValue = value?.trim()
        if (rawValue.isNullOrEmpty()) return "--"
        val timestamp = rawValue.toLongOrNull()
        if (timestamp != null) {
            // Numbers of up to 10 characters are treated as seconds and scaled to milliseconds,
            // and longer ones as milliseconds. The device time zone applies.
            val millis = if (rawValue.length <= 10) timestamp * 1000L else timestamp
            return SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))
        }
        val normalized = rawValue.replace('-', '.').replace('/', '.')
        // Non-numeric dates only have '-' and '/' swapped for '.'. For the date-only pattern,
        // anything past 10 characters, such as a time part, is cut off.
        return if (pattern.contains("HH:mm") || normalized.length <= 10) normalized else normalized.substring(0, 10)
    }
}
