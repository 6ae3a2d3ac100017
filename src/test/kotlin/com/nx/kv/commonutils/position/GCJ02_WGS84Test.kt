/*
 * Checks the WGS-84 to GCJ-02 conversion on one point inside China and one outside it.
 */
package com.nx.kv.commonutils.position

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GCJ02_WGS84Test {

    @Test
    fun vehicleGpsPositionIsShiftedOntoTheChinaMapGrid() {
        // Tian'anmen: WGS-84 39.908823,116.397470 lies at 39.910226,116.403714 on a GCJ-02 map.
        val p = GCJ02_WGS84.wgs84_To_Gcj02(39.908823, 116.397470)!!
        // For this point the shift is about +0.0014° in latitude and +0.0062° in longitude, and
        // each is checked to within 1e-6.
        assertEquals(39.910226, p.latitude, 1e-6)
        assertEquals(116.403714, p.longitude, 1e-6)
    }

    @Test
    fun pointsOutsideChinaStayAsTheyAre() {
        // A point in Paris must come back exactly, with zero tolerance, because points outside
        // China are left unshifted.
        val p = GCJ02_WGS84.wgs84_To_Gcj02(48.8584, 2.2945)!!
        assertEquals(48.8584, p.latitude, 0.0)
        assertEquals(2.2945, p.longitude, 0.0)
    }
}
