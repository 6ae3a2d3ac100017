/*
 * Converts between epoch-millisecond timestamps, date strings and readable durations. Each call
 * builds its own SimpleDateFormat, so no formatter is shared between calls. The timestamp and date
 * converters pin GMT+8. dateToUTC, date2TimeStamp, time2date and add use the device's default
 * zone.
 */
package com.nx.kv.commonutils

import android.text.TextUtils
import com.nx.kv.baselibrary.log.L
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

object DateUtil {

    /**
     * format1 and format3 are read by dateToUTC, date2TimeStamp and time2date.
     */
    private var format1 : String = "yyyy-MM-dd HH:mm"
    private const val format2 = "yyyy-MM-dd'T'HH:mm:ss.SSS"
    private var format3 : String = "yyyy-MM-dd HH:mm:ss"

    init {
        format1 = "yyyy-MM-dd HH:mm"
        format3 = "yyyy-MM-dd HH:mm:ss"
    }

    /**
     * 获取当前日期
     *
     * @return
     */
    fun getCurrentDate(): String {
        return timeStampToDate(System.currentTimeMillis().toString(), "MM-dd HH:mm")
    }

    /**
     * 时间戳转日期
     * @param seconds
     * @param format
     * @return
     */
    fun timeStampToDate(seconds: String?, format: String?): String {
        var format = format
        // The value is epoch milliseconds, because it goes straight into Date(long). The literal
        // text "null" also returns "". A non-numeric string throws NumberFormatException from
        // Long.valueOf, which is not caught here.
        if (seconds == null || seconds.isEmpty() || seconds == "null") {
            return ""
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss"
        }
        val sdf = SimpleDateFormat(format)
        sdf.timeZone = TimeZone.getTimeZone("GMT+8")
        return sdf.format(Date(java.lang.Long.valueOf(seconds)))
    }

    /**
     * 时间戳转日期
     *
     * @return
     */
    fun timeStampToDateV2(seconds: Long?, format1: String?): String {
        if (seconds == null) {
            return ""
        }
        var format1 = format1
        if (format1 == null || format1.isEmpty()) {
            format1 = "yyyy-MM-dd HH:mm:ss"
        }
        val sdf = SimpleDateFormat(format1)
        sdf.timeZone = TimeZone.getTimeZone("GMT+8")
        return sdf.format(Date(seconds))
    }

    /**
     * 日期转时间戳
     *
     * @return
     */
    fun dateToTimeStamp(date_str: String?, format: String?): String {
        try {
            // A null or invalid pattern, or a date that doesn't parse, falls into the catch, and
            // the result is "". On success the result is the epoch milliseconds as text.
            val sdf = SimpleDateFormat(format)
            sdf.timeZone = TimeZone.getTimeZone("GMT+8")
            return sdf.parse(date_str).time.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun getYeas(time: String?): Int {
        return (time?.toInt() ?: 0) / 1000 / 60 / 60
    }

    /**
     * 获取时
     */
    fun getHours(time: String?): Int {
        // The input is milliseconds, and the hour total is not wrapped at 24: "90000000" gives 25.
        // Null gives 0, and text outside the Int range or non-numeric text throws.
        return (time?.toInt() ?: 0) / 1000 / 60 / 60
    }

    /**
     * 获取分
     */
    fun getMinutes(time: String?): Int {
        // Gives minutes within the hour: "3725000" is 3725 s, which is 62 min, and 62 % 60 gives
        // 2.
        return (time?.toInt() ?: 0) / 1000 / 60 % 60
    }

    /**
     * 获取秒
     */
    fun getSeconds(time: String?): Int {
        return (time?.toInt() ?: 0) / 1000 % 60
    }

    /**
     * Splits the value into days, hours and minutes and rounds to the nearest minute when the
     * leftover seconds are 30 or more, carrying upward. For example, 86,370,000 ms gives 23 h 59
     * min 30 s; the carry yields "1 天 ". Zero parts are left out, and 29,999 ms yields "0 分钟".
     */
    fun formatDuring(mss: Long): String? {
        var days = mss / (1000 * 60 * 60 * 24)
        var hours = mss / (1000 * 60 * 60) % 24
        var minutes = mss / (1000 * 60) % 60
        val seconds =  mss / 1000 % 60
        val sb = StringBuffer()
        if (seconds >= 30) {
            minutes +=1
            if (minutes >= 60) {
                hours +=1
                if (hours >= 24) {
                    days +=1
                    hours = 0
                    minutes = 0
                } else {
                    minutes = 0
                }
            }
        }
        if (days > 0) {
            sb.append("$days 天 ")
        } else {
            sb.append("")
        }
        if (hours > 0) {
            sb.append("$hours 小时 ")
        } else {
            sb.append("")
        }
        if (minutes > 0) {
            sb.append("$minutes 分钟 ")
        } else {
            sb.append("")
        }
        if (sb.toString() == "") {
            sb.append("0 分钟")
        }
        return sb.toString()
    }

    /**
     * Hours are not wrapped into days, so 90,000,000 ms gives "25 h ". 5,430,000 ms is 1 h 30 min
     * 30 s, which rounds to "1 h 31 min ".
     */
    fun formatBDuring(mss: Long): String? {
        var hours = mss / (1000 * 60 * 60)
        var minutes = mss / (1000 * 60) % 60
        val seconds =  mss / 1000 % 60
        L.i(hours.toString())
        L.i(minutes.toString())
        L.i(seconds.toString())
        val sb = StringBuffer()
        if (seconds >= 30) {
            minutes +=1
            if (minutes >= 60) {
                hours +=1
                minutes = 0
            }
        }
        if (hours > 0) {
            sb.append("$hours h ")
        } else {
            sb.append("")
        }
        if (minutes > 0) {
            sb.append("$minutes min ")
        } else {
            sb.append("")
        }
        if (sb.toString() == "") {
            sb.append("0 min")
        }
        return sb.toString()
    }

    /**
     * Returns the epoch millis of now shifted by the given hours; a negative value moves back.
     */
    fun addHours(hours: Int): Long {
        val date = Date()
        val dateOnGreCalendar = GregorianCalendar()
        dateOnGreCalendar.time = date
        dateOnGreCalendar.add(Calendar.HOUR, hours)
        return dateOnGreCalendar.time.time
    }

    /**
     * GregorianCalendar.add clamps the day, so adding one year to Feb 29 gives Feb 28.
     */
    fun addYear(year: Int): Long {
        val date = Date()
        val dateOnGreCalendar = GregorianCalendar()
        dateOnGreCalendar.time = date
        dateOnGreCalendar.add(Calendar.YEAR, year)
        return dateOnGreCalendar.time.time
    }

    fun DateCompare(time1: Date?, time2: Date, numYear: Int): Boolean? {
        // Returns true when time1 plus numYear years is strictly earlier than time2. time1 must
        // not be null, or the !! throws.
        return add(time1, Calendar.YEAR, numYear)!!.time < time2.time
    }

    fun add(date: Date?, calendarField: Int, amount: Int): Date? {
        if (date == null) {
            return null
        }
        val c = Calendar.getInstance()
        c.time = date
        c.add(calendarField, amount)
        return c.time
    }

    //返回两个时间戳相差的整天数
    fun compareDay(time1 : Long, time2: Long): Int{
        // Takes the absolute difference and floors it to whole days: a gap of 47 hours gives 1.
        return (Math.abs(time1 - time2)/(1000*3600*24)).toInt()
    }

    /**
     * 将 format1 格式的时间转为 format3 格式，解析失败返回空串
     */
    fun dateToUTC(time: String): String {
        // Parsing and formatting both use the default zone, so only the pattern changes and
        // "HH:mm" gains ":00". Only a ParseException is caught.
        val dateFormat = SimpleDateFormat(format1)
        val date: Date
        var timeUTC = ""
        try {
            date = dateFormat.parse(time)
            val dateFormatGMT = SimpleDateFormat(format3)
            timeUTC = dateFormatGMT.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return timeUTC
    }

    /**
     * 将时间转换为时间戳
     */
    fun date2TimeStamp(date:String?): Long?{
        // A null or empty input, or a parse failure, gives null rather than throwing.
        if (TextUtils.isEmpty(date)) {
            return null
        }
        val sdf = SimpleDateFormat(format3)
        return try {
            sdf.parse(date!!).time
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 将时间戳转为时间
     */
    fun time2date(timeStamp: Long): String{
        val sdf = SimpleDateFormat(format3)
        return sdf.format(Date(timeStamp))
    }
}
