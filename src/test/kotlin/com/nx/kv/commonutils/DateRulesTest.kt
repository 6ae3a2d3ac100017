/*
 * Pins DateUtil's timestamp conversions, duration texts and day counts to worked values.
 */
package com.nx.kv.commonutils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateRulesTest {

    @Test
    fun timestampsAreMillisecondsShownInChinaTime() {
        // Timestamp 0 shows as 08:00, so the shown time is UTC+8; a null pattern gives the full
        // yyyy-MM-dd HH:mm:ss layout, and the text "null" gives an empty string.
        assertEquals("1970-01-01 08:00:00", DateUtil.timeStampToDate("0", null))
        assertEquals("", DateUtil.timeStampToDate("null", "HH:mm"))
        // 2024-01-01 00:00 UTC is 1704067200000, and minus eight hours (28,800,000 ms) gives the
        // expected value; text that does not parse yields an empty string.
        assertEquals("1704038400000", DateUtil.dateToTimeStamp("2024-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss"))
        assertEquals("", DateUtil.dateToTimeStamp("not a date", "yyyy-MM-dd HH:mm:ss"))
    }

    @Test
    fun durationsRoundToTheMinuteAndCarry() {
        // 3,599,999 ms is 59 min 59.999 s, which rounds to 60 minutes and carries into one hour;
        // 90,061,000 ms is 1 day + 1 h + 1 min + 1 s, and the second is dropped.
        assertEquals("1 小时 ", DateUtil.formatDuring(3_599_999))
        assertEquals("1 天 1 小时 1 分钟 ", DateUtil.formatDuring(90_061_000))
        // 29 s rounds down to zero minutes and, unlike the others, has no trailing space;
        // 5,430,000 ms is 90.5 minutes and rounds up to 1 h 31 min.
        assertEquals("0 分钟", DateUtil.formatDuring(29_000))
        assertEquals("1 h 31 min ", DateUtil.formatBDuring(5_430_000))
    }

    @Test
    fun wholeDaysBetweenTimestampsIgnoreOrder() {
        // 36 hours is 1.5 days, which counts as one whole day whichever timestamp comes first.
        assertEquals(1, DateUtil.compareDay(0, 36 * 3_600_000L))
        assertEquals(1, DateUtil.compareDay(36 * 3_600_000L, 0))
    }
}
