/*
 * Turns epoch-millisecond timestamps into short display strings relative to the device clock,
 * showing less detail the nearer the time is to now. getDate, getDateV2 and getSDate follow the
 * same path: a timestamp in another year shows the full date, a different day of this year shows
 * month-day, and today shows "今天" plus the time. They differ only in input type and in whether
 * seconds are shown. getMessageDisplayTime adds minutes-ago, yesterday and dot-separated dates.
 * Every method returns an empty string for null input.
 */
package com.nx.isuzu.utils

import com.nx.kv.commonutils.DateUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ISuZuDateUtils {

    /**
     * The string must hold decimal epoch milliseconds, because toLong throws NumberFormatException
     * on any other text.
     */
    fun getDate(time: String?): String {
        time?.let {
            var s = ""
            val nowYear = SimpleDateFormat("yyyy")
            // Years are compared first, and the day check runs only inside the same year. A stamp
            // from last March therefore gets "yyyy-MM-dd HH:mm".
            if (nowYear.format(Date(it.toLong())) == nowYear.format(Date())) {
                val nowDate = SimpleDateFormat("yyyy-MM-dd")
                if (nowDate.format(Date(it.toLong())) == nowDate.format(Date())) {
                    s = "今天 ${DateUtil.timeStampToDate(it, "HH:mm")}"
                } else {
                    s = DateUtil.timeStampToDate(it, "MM-dd HH:mm")
                }
            } else {
                s = DateUtil.timeStampToDate(it, "yyyy-MM-dd HH:mm")
            }
            return s
        } ?: kotlin.run { return "" }
    }

    /**
     * Works like getDate but takes the Long directly and formats through timeStampToDateV2.
     */
    fun getDateV2(time: Long?): String {
        time?.let {
            var s = ""
            val nowYear = SimpleDateFormat("yyyy")
            if (nowYear.format(Date(it)) == nowYear.format(Date())) {
                val nowDate = SimpleDateFormat("yyyy-MM-dd")
                if (nowDate.format(Date(it)) == nowDate.format(Date())) {
                    s = "今天 ${DateUtil.timeStampToDateV2(it, "HH:mm")}"
                } else {
                    s = DateUtil.timeStampToDateV2(it, "MM-dd HH:mm")
                }
            } else {
                s = DateUtil.timeStampToDateV2(it, "yyyy-MM-dd HH:mm")
            }
            return s
        } ?: kotlin.run { return "" }
    }

    /**
     * Same branching as getDate, with seconds added to each pattern.
     */
    fun getSDate(time: String?): String {
        time?.let {
            var s = ""
            val nowYear = SimpleDateFormat("yyyy")
            if (nowYear.format(Date(it.toLong())) == nowYear.format(Date())) {
                val nowDate = SimpleDateFormat("yyyy-MM-dd")
                if (nowDate.format(Date(it.toLong())) == nowDate.format(Date())) {
                    s = "今天 ${DateUtil.timeStampToDate(it, "HH:mm:ss")}"
                } else {
                    s = DateUtil.timeStampToDate(it, "MM-dd HH:mm:ss")
                }
            } else {
                s = DateUtil.timeStampToDate(it, "yyyy-MM-dd HH:mm:ss")
            }
            return s
        } ?: kotlin.run { return "" }
    }

    /**
     * 格式化消息展示时间。
     *
     * 规则：
     * 1. 若 [showRecentMinutes] 为 true，优先使用“X分钟前”展示最近一小时内的消息。
     * 2. 当天消息：
     *    - [showTodayPrefix] 为 false 时仅展示 HH:mm
     *    - [showTodayPrefix] 为 true 时展示“今天 HH:mm”
     * 3. 昨天消息：展示“昨天 HH:mm”
     * 4. 当年消息：展示 MM.dd
     * 5. 非当年消息：展示 yyyy.MM.dd
     */
    fun getMessageDisplayTime(
        time: Long?,
        showRecentMinutes: Boolean,
        showTodayPrefix: Boolean = false
    ): String {
        if (time == null) return ""
        val now = System.currentTimeMillis()
        val sentDate = Date(time)
        val nowDate = Date(now)
        val yearFormat = SimpleDateFormat("yyyy", Locale.getDefault())
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val monthDayFormat = SimpleDateFormat("MM.dd", Locale.getDefault())
        val fullDateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        val hourMinuteFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        // A future timestamp makes this negative, so the minutes branch is skipped and the day
        // comparisons decide.
        val deltaMillis = now - time

        // 最近一小时优先使用“X分钟前”。
        if (showRecentMinutes && deltaMillis in 0 until 60 * 60 * 1000L) {
            // Integer division floors the result. 0 to 119 seconds all give "1分钟前", 150 seconds
            // gives "2分钟前", and 59m59s gives "59分钟前".
            val minutes = deltaMillis / (60 * 1000L)
            return if (minutes <= 1) "1分钟前" else "${minutes}分钟前"
        }

        val sentDay = dateFormat.format(sentDate)
        val today = dateFormat.format(nowDate)
        // Days are compared as formatted strings in the default time zone, not by elapsed hours. A
        // message from 23:50 seen at 00:10 therefore misses this branch.
        if (sentDay == today) {
            val time = hourMinuteFormat.format(sentDate)
            return if (showTodayPrefix) "今天 $time" else time
        }

        val oneDayMillis = 24 * 60 * 60 * 1000L
        // Yesterday is the calendar date of now minus 24 hours, compared the same way as today.
        val yesterday = dateFormat.format(Date(now - oneDayMillis))
        if (sentDay == yesterday) {
            return "昨天 ${hourMinuteFormat.format(sentDate)}"
        }

        // This is reached for anything before yesterday, or any future date after today. The year
        // alone then picks between MM.dd and yyyy.MM.dd.
        val sentYear = yearFormat.format(sentDate)
        val nowYear = yearFormat.format(nowDate)
        return if (sentYear == nowYear) {
            // 同年不展示年份。
            monthDayFormat.format(sentDate)
        } else {
            // 跨年时补齐年份。
            fullDateFormat.format(sentDate)
        }
    }

}
