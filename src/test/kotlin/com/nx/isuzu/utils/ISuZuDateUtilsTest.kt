/*
 * Checks ISuZuDateUtils' display texts against the real clock: message times run from minutes ago
 * through 今天 and 昨天 to a dotted date, list dates drop the year only within the current year, and
 * null always gives an empty string.
 */
package com.nx.isuzu.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ISuZuDateUtilsTest {

    @Test
    fun messageTimeIsRelativeThenTodayYesterdayAndDate() {
        val now = System.currentTimeMillis()
        // 90 seconds gives 1分钟前 and 150 seconds gives 2分钟前, so partial minutes are dropped.
        assertEquals("1分钟前", ISuZuDateUtils.getMessageDisplayTime(now - 90_000, true))
        assertEquals("2分钟前", ISuZuDateUtils.getMessageDisplayTime(now - 150_000, true))
        assertTrue(ISuZuDateUtils.getMessageDisplayTime(now, false, true).startsWith("今天 "))
        assertTrue(ISuZuDateUtils.getMessageDisplayTime(now - 24 * 3_600_000L, true).startsWith("昨天 "))
        // A date in 2000 is in another year whatever today is, so the full date is expected.
        val otherYear = Calendar.getInstance().apply { set(2000, Calendar.MARCH, 4, 12, 0) }.timeInMillis
        assertEquals("2000.03.04", ISuZuDateUtils.getMessageDisplayTime(otherYear, true))
        assertEquals("", ISuZuDateUtils.getMessageDisplayTime(null, true))
    }

    @Test
    fun listDatesDropTheYearOnlyWithinTheYear() {
        // The calendar is built in GMT+8, and the expected text reads 12:00 in that zone.
        val otherYear = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).apply { set(2000, Calendar.MARCH, 4, 12, 0) }
        assertEquals("2000-03-04 12:00", ISuZuDateUtils.getDateV2(otherYear.timeInMillis))
        assertTrue(ISuZuDateUtils.getDateV2(System.currentTimeMillis()).startsWith("今天 "))
        assertEquals("", ISuZuDateUtils.getDate(null))
    }
}
