/*
 * Binds map search results (PoiItem) into list rows, showing the title, an address built from the
 * administrative names and snippet, and a straight-line distance from an anchor point. Callers set
 * anchorLatitude and anchorLongitude before the list binds; when both are left at 0.0 the distance
 * text is empty. The last row hides its divider.
 */
package com.nx.isuzu.adapter

import android.view.View
import android.widget.ImageView
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItem
import com.nx.isuzu.R
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import java.util.Locale

class PoiSearchResultAdapter(layoutResId: Int, data: MutableList<PoiItem>?) : BaseQuickAdapter<PoiItem, com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder>(layoutResId, data) {
    /**
     * Anchor coordinates for distance text; the pair (0.0, 0.0) is treated as "no anchor".
     */
    var anchorLatitude = 0.0
    var anchorLongitude = 0.0

    override fun convert(helper: BaseViewHolder?, item: PoiItem?) {
        // Null holder or item binds nothing, leaving the row's old content.
        if (helper == null || item == null) return
        helper.setText(R.id.name, item.title.orEmpty())

        // Null or blank parts are dropped and the rest joined with no separator, so province "A",
        // city null and snippet "B" give "AB".
        val labelParts = listOf(
            item.provinceName,
            item.cityName,
            item.adName,
            item.snippet
        ).filter { !it.isNullOrBlank() }.joinToString(separator = "")
        helper.setText(R.id.address, labelParts)
        helper.setVisible(R.id.address, true)
        helper.setText(R.id.distance, formatDistance(item))
        helper.setVisible(R.id.distance, true)
        helper.getView<ImageView>(R.id.left_icon).setImageResource(R.mipmap.poi_search_pin)
        val divider = helper.getView<View>(R.id.divider)
        // With 5 items, position 4 hides its divider and positions 0 to 3 show it.
        divider.visibility = if (helper.layoutPosition == data.size - 1) View.GONE else View.VISIBLE
    }

    private fun formatDistance(item: PoiItem): String {
        if (anchorLatitude == 0.0 && anchorLongitude == 0.0) {
            return ""
        }
        val distance = AMapUtils.calculateLineDistance(
            LatLng(anchorLatitude, anchorLongitude),
            LatLng(item.latLonPoint.latitude, item.latLonPoint.longitude)
        )
        // 850.6 m shows as "850m" because toInt truncates; 1234 m shows as "1.2km".
        return if (distance < 1000) {
            "${distance.toInt()}m"
        } else {
            String.format(Locale.CHINA, "%.1fkm", distance / 1000f)
        }
    }
}
