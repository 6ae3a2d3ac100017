/*
 * Binds service POI items with title, address, an icon chosen from poiType and a straight-line
 * distance from the anchor set in anchorLatitude and anchorLongitude. A (0.0, 0.0) anchor yields
 * an empty distance.
 */
package com.nx.isuzu.adapter

import android.widget.ImageView
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.nx.isuzu.R
import com.nx.isuzu.model.ServicePoiUiItem
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import java.util.Locale

class ServicePoiListAdapter(layoutResId: Int, data: MutableList<ServicePoiUiItem>?) : BaseQuickAdapter<ServicePoiUiItem, BaseViewHolder>(layoutResId, data) {
    var anchorLatitude = 0.0
    var anchorLongitude = 0.0

    override fun convert(helper: BaseViewHolder?, item: ServicePoiUiItem?) {
        if (helper == null || item == null) return
        helper.setText(R.id.name, item.title)
        helper.setText(R.id.address, item.address)
        helper.setText(R.id.distance, formatDistance(item))
        helper.getView<ImageView>(R.id.item_icon).setImageResource(getIconRes(item.poiType))
    }

    /**
     * "charging" and every unknown type share the station badge, so a new type never fails to get
     * an icon.
     */
    private fun getIconRes(type: String): Int {
        return when (type) {
            "dealer" -> R.mipmap.service_poi_dealer_badge
            "parking" -> R.mipmap.service_poi_parking_badge
            "charging" -> R.mipmap.service_poi_station_badge
            else -> R.mipmap.service_poi_station_badge
        }
    }

    private fun formatDistance(item: ServicePoiUiItem): String {
        if (anchorLatitude == 0.0 && anchorLongitude == 0.0) return ""
        val distance = AMapUtils.calculateLineDistance(
            LatLng(anchorLatitude, anchorLongitude),
            LatLng(item.latitude, item.longitude),
        )
        // 999.9 m shows as "999 m" after truncation; 1234 m shows as "1.23 km" with a space and
        // two decimals.
        return if (distance < 1000) {
            "${distance.toInt()} m"
        } else {
            String.format(Locale.CHINA, "%.2f km", distance / 1000f)
        }
    }
}
