/*
 * Binds dealer records into search rows as plain text, without highlighting. The address is hidden
 * when blank, and the divider is hidden on the last row. Distance is measured from an anchor that
 * the host assigns through anchorLatitude and anchorLongitude. Until they hold something other
 * than (0.0, 0.0), the distance text stays empty.
 */
package com.nx.isuzu.adapter

import android.view.View
import android.widget.ImageView

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.nx.isuzu.R
import com.nx.isuzu.model.DealerListPageData
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

import java.util.Locale

class PoiSearchDealerAdapter(layoutResId: Int, data: List<DealerListPageData?>?) :
    BaseQuickAdapter<DealerListPageData, BaseViewHolder>(layoutResId, data) {

    var anchorLatitude: Double = 0.0
    var anchorLongitude: Double = 0.0

    override fun convert(helper: BaseViewHolder?, item: DealerListPageData?) {
        if (helper == null || item == null) return

        helper.setText(R.id.tv_name, *arrayOf<Any>(item.name ?: ""))
        helper.setText(R.id.tv_address, *arrayOf<Any>(item.address ?: ""))
        helper.setVisible(R.id.tv_address, item.address?.isNotBlank() == true)
        helper.setText(R.id.distance, formatDistance(item))
        helper.setVisible(R.id.distance, true)
        helper.getView<ImageView>(R.id.left_icon)
            .setImageResource(R.mipmap.poi_search_pin)
        // Compares layoutPosition with data.size - 1; with 5 items, the row at position 4 hides
        // its divider.
        helper.getView<View>(R.id.divider)
            .visibility = if (helper.layoutPosition == data.size - 1) View.GONE else View.VISIBLE
    }

    private fun formatDistance(item: DealerListPageData): String {
        // An anchor of exactly (0.0, 0.0) is treated as unset.
        if (anchorLatitude == 0.0 && anchorLongitude == 0.0) return ""
        // Missing or non-numeric coordinates give an empty string instead of throwing.
        val lat = item.latitude?.toDoubleOrNull() ?: return ""
        val lng = item.longitude?.toDoubleOrNull() ?: return ""

        val distanceMeters = AMapUtils.calculateLineDistance(
            LatLng(anchorLatitude, anchorLongitude),
            LatLng(lat, lng),
        )

        // Below 1000 m the value is truncated to whole metres, so 850.7 gives "850m". Otherwise it
        // shows one decimal of km using Locale.CHINA, so 1234 gives "1.2km".
        return if (distanceMeters < 1000f) {
            "${distanceMeters.toInt()}m"
        } else {
            String.format(Locale.CHINA, "%.1fkm", distanceMeters / 1000f)
        }
    }
}
