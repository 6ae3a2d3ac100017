/*
 * Fixes how DistanceUtils and StringUtils render distances, numeric text and URLs.
 */
package com.nx.kv.commonutils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormatRulesTest {

    @Test
    fun distanceShowsMetresBelowOneKilometreAndKilometresAbove() {
        // 999.9 m is truncated to 999m rather than rounded up, while 1234 m switches to kilometres
        // with one decimal, 1.2Km.
        assertEquals("999m", DistanceUtils.getDistance(999.9f))
        assertEquals("1.2Km", DistanceUtils.getDistance(1234f))
    }

    @Test
    fun numericTextIsFlooredAndBadTextShowsDashes() {
        // 3.9 floors to 3, non-numeric text shows "--", and addUrlParam joins with & because the
        // URL already has a query.
        assertEquals("3", StringUtils.toIntString("3.9"))
        assertEquals("--", StringUtils.toIntString("abc"))
        assertEquals("http://a?x=1&y=2", StringUtils.addUrlParam("http://a?x=1", "y", 2))
    }
}
