/*
 * Checks that DbDao keeps search history apart for each prefix given to its constructor and
 * returns matches newest first. It also checks that deleteData on one prefix leaves the other
 * prefix's rows in place.
 */
package com.nx.kv.thirdpartyutils.db

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DbDaoTest {

    @Test
    fun historyIsKeptPerScopeNewestFirst() {
        val context = RuntimeEnvironment.getApplication()
        val mine = DbDao(context, "u1_")
        val other = DbDao(context, "u2_")
        mine.insertData("brake")
        mine.insertData("brake fluid")
        other.insertData("tyre")
        // queryData("brake") matches both entries, with the later insert first; an empty query
        // lists every row of the scope.
        assertEquals(listOf("brake fluid", "brake"), mine.queryData("brake"))
        assertTrue(mine.hasData("brake"))
        assertFalse(mine.hasData("tyre"))
        // delete returns the number of rows removed: 1 here, since only the exact "brake" entry
        // goes.
        assertEquals(1, mine.delete("brake"))
        mine.deleteData()
        assertEquals(emptyList<String>(), mine.queryData(""))
        assertEquals(listOf("tyre"), other.queryData(""))
    }
}
