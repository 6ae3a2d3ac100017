package com.nx.kv.thirdpartysdk.map

import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.PoiItem
import com.nx.isuzu.R

/**
 * POI图层：把一组搜索结果作为 marker 画到地图上。
 *
 * Each POI gets a marker with its title and the address as snippet (province, city, district and
 * street joined, as the screen's own markers show it) and the unselected POI icon. removeFromMap
 * takes away only the markers this overlay added.
 */
class PoiOverlay(private val aMap: AMap?, private val pois: List<PoiItem>?) {
    private val markers = ArrayList<Marker>()

    fun addToMap() {
        pois?.forEach { poi ->
            aMap?.addMarker(
                MarkerOptions()
                    .position(LatLng(poi.latLonPoint.latitude, poi.latLonPoint.longitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_icon))
                    .title(poi.title)
                    .snippet(poi.provinceName + poi.cityName + poi.adName + poi.snippet)
            )?.let { markers.add(it) }
        }
    }

    fun removeFromMap() {
        markers.forEach { it.remove() }
        markers.clear()
    }
}
