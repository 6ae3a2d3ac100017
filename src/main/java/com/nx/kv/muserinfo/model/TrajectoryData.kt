package com.nx.kv.muserinfo.model

import com.nx.kv.commonutils.position.GCJ02_WGS84

/**
 * Every field may be absent. A missing latitude or longitude is converted as 0.0, so the gc values
 * still come out non-null from that zero point.
 */
data class TrajectoryData(
    val acquisitionTime: String? = null,
    val brakeAbruptly: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val rapidSpeedUp: String? = null,
    val rapidTurn: String? = null,
    val speed: String? = null,
    val speeding: String? = null,
    val vin: String? = null
) {
    // Always computed from the WGS-84 coordinates; an assigned value is not read back
    var gcLatitude: String? = null
        get() = {
            GCJ02_WGS84.wgs84_To_Gcj02(latitude ?: 0.0, longitude ?: 0.0)?.latitude?.toString()
        }()

    // Always computed from the WGS-84 coordinates; an assigned value is not read back
    var gclongitude: String? = null
        get() = {
            GCJ02_WGS84.wgs84_To_Gcj02(latitude ?: 0.0, longitude ?: 0.0)?.longitude?.toString()

        }()
}
