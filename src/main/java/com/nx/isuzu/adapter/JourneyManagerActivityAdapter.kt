/*
 * Binds trip rows: a start–end time range, a mileage-and-duration line, and both addresses.
 * formatTimeRange uses the private Calendar.isSameDay helper to pick the shortest date format that
 * still makes the range clear. buildMileageDuration joins the mileage with a duration string from
 * DateUtil.formatDuring.
 */
package com.nx.isuzu.adapter

import com.nx.isuzu.R
import com.nx.kv.commonutils.DateUtil
import com.nx.kv.muserinfo.model.CarJourneyPageData
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class JourneyManagerActivityAdapter(layoutResId: Int, data: List<CarJourneyPageData?>?) :
    BaseQuickAdapter<CarJourneyPageData?, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: CarJourneyPageData?) {
        helper?.setText(R.id.time_zone, formatTimeRange(item))
        helper?.setText(R.id.mile_time, buildMileageDuration(item))
        helper?.setText(R.id.startAddress, item?.startAddress)
        helper?.setText(R.id.endAddress, item?.endAddress)
    }

    private fun formatTimeRange(item: CarJourneyPageData?): String {
        if (item == null) return "--"
        // Times are epoch milliseconds held as strings; a null or non-numeric start or end shows
        // "--" instead of a range.
        val startTimeLong = item.startTime?.toLongOrNull() ?: return "--"
        val endTimeLong = item.endTime?.toLongOrNull() ?: return "--"
        val startDate = Date(startTimeLong)
        val endDate = Date(endTimeLong)

        val startCal = Calendar.getInstance().apply { time = startDate }
        val endCal = Calendar.getInstance().apply { time = endDate }
        val today = Calendar.getInstance()

        val fullDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        val timeOnly = SimpleDateFormat("HH:mm", Locale.getDefault())
        val dateOnly = SimpleDateFormat("MM/dd HH:mm", Locale.getDefault())

        // Cases are checked in order. A trip on a single day that is today gives "08:30 ~ 09:15".
        // A single day that is not today adds month/day to the start. Different years use the full
        // pattern on both ends. Anything else, such as a trip past midnight within one year, puts
        // month/day on both ends.
        return when {
            // 同一天且是今天
            (startCal.isSameDay(endCal) && startCal.isSameDay(today)) -> {
                "${timeOnly.format(startDate)} ~ ${timeOnly.format(endDate)}"
            }
            // 同一天（非今天）
            (startCal.isSameDay(endCal)) -> {
                "${dateOnly.format(startDate)} ~ ${timeOnly.format(endDate)}"
            }
            // 不同年
            startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR) -> {
                "${fullDateFormat.format(startDate)} ~ ${fullDateFormat.format(endDate)}"
            }
            // 其他情况（比如同年不同月/天）
            else -> {
                "${dateOnly.format(startDate)} ~ ${dateOnly.format(endDate)}"
            }
        }
    }


    private fun buildMileageDuration(item: CarJourneyPageData?): String {
        // A null or blank mileage shows "--", and an unparsable duration is passed on as 0.
        val mileage = item?.mileage?.takeIf { it.isNotBlank() } ?: "--"
        val duration = item?.duration?.toLongOrNull() ?: 0L
        val formatted = DateUtil.formatDuring(duration)?.trim()?.toString(); // 去除首尾空格  buffer tostring转string

        // With mileage "12.5" this yields "12.5公里" followed by two spaces and the duration text,
        // or nothing after the spaces when formatDuring returns null.
        return "${mileage}公里 " + " " + (formatted ?: "")
    }


    /**
     * Compares year and day-of-year, both taken in the default time zone because every calendar
     * comes from Calendar.getInstance; a null other never matches.
     */
    private fun Calendar.isSameDay(other: Calendar?): Boolean {
        other ?: return false
        return this.get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
                this.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)
    }
}
