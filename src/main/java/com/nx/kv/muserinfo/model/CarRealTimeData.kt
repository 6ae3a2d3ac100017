package com.nx.kv.muserinfo.model

import android.os.Parcelable
import com.nx.kv.commonutils.position.GCJ02_WGS84

/**
 * Only constructor properties are parcelled and compared, so the GCJ-02 values are recomputed
 * after unparcelling.
 */
@kotlinx.android.parcel.Parcelize
data class CarRealTimeData(
    val acquisitionTime: String? = null,
    val deviceId: String? = null,
    val energyType: String? = null,
    val groupItems: List<CarRealTimeGroupItem>? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    val mileage: String? = null,
    val remainingFuel: String? = null,
    val plateNumber: String? = null,
    val soc: String? = null,
    val speed: String? = null,
    val address: String? = null,
    val idleToLong: Boolean = false,
) : Parcelable {
    // GCJ-02 latitude computed from the WGS-84 position; the stored value is ignored on read
    var gcLatitude: String? = null
        get() {
            // A missing coordinate is converted as 0.0 rather than yielding null.
            val info = GCJ02_WGS84.wgs84_To_Gcj02(latitude ?: 0.0, longitude ?: 0.0)
            info ?: return null
            return info.latitude.toString()
        }

    // GCJ-02 longitude computed from the WGS-84 position; the stored value is ignored on read
    var gclongitude: String? = null
        get() {
            // Each read converts afresh, so reading both coordinates runs the conversion twice.
            val info = GCJ02_WGS84.wgs84_To_Gcj02(latitude ?: 0.0, longitude ?: 0.0)
            info ?: return null
            return info.longitude.toString()
        }
}
