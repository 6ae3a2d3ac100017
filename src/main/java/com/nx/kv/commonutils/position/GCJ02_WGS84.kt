/*
 * Shifts a WGS-84 point to GCJ-02 by adding latitude and longitude offsets. PositionUtils computes
 * the raw offsets from the point's distance from 105°E, 35°N. The code then scales them by the
 * ellipsoid constants A and EE at the point's latitude.
 */
package com.nx.kv.commonutils.position

import com.nx.kv.commonutils.PositionUtils

/**
 * Converts WGS-84 coordinates (as the vehicle reports them) to GCJ-02 (as the map shows them).
 */
object GCJ02_WGS84 {
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323

    data class LatLon(val latitude: Double, val longitude: Double)

    /**
     * Points outside China are returned unchanged.
     */
    @JvmStatic
    fun wgs84_To_Gcj02(lat: Double, lon: Double): LatLon? {
        /**
         * The box covers longitude 72.004–137.8347 and latitude 0.8293–55.8271; any point outside
         * it is returned as given.
         */
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) return LatLon(lat, lon)
        val pi = PositionUtils.pi
        /**
         * Returns null when PositionUtils gives no offset for either axis.
         */
        var dLat = PositionUtils.transformLat(lon - 105.0, lat - 35.0)?.toDouble() ?: return null
        var dLon = PositionUtils.transformLon(lon - 105.0, lat - 35.0)?.toDouble() ?: return null
        val radLat = lat / 180.0 * pi
        var magic = Math.sin(radLat)
        magic = 1 - EE * magic * magic
        val sqrtMagic = Math.sqrt(magic)
        /**
         * Turns the metre-scale offsets into degrees using the curvature radii at this latitude.
         */
        dLat = dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * pi)
        dLon = dLon * 180.0 / (A / sqrtMagic * Math.cos(radLat) * pi)
        return LatLon(lat + dLat, lon + dLon)
    }
}
