/*
 * Binds map search results (PoiItem) into rows. The title, and an address built from the province,
 * city, area and snippet, are highlighted with keyWords and shown as HTML. Each row also shows the
 * straight-line distance from the stored current position. keyWords is read on every bind, so it
 * must be set before the list is notified.
 */
package com.nx.isuzu.adapter

import android.text.Html
import android.widget.TextView

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItem
import com.nx.isuzu.R
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.DistanceUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class PoiListActivityAdapter(layoutResId: Int, data: List<PoiItem?>?) :
    BaseQuickAdapter<PoiItem?, BaseViewHolder>(
        layoutResId,
        data
    ) {
    /**
     * Null disables highlighting; otherwise each case-sensitive match is wrapped in a #00BAFF font
     * tag.
     */
    var keyWords: String? = null
    override fun convert(helper: BaseViewHolder?, item: PoiItem?) {
        var name: String? = null
        name = if (keyWords != null
        ) {
            item?.title?.replace(
                keyWords!!,
                "<font color = \"#00BAFF\">$keyWords</font>",
                false
            )
        } else {
            item?.title
        }
        var tv_name: TextView? = null
        if (helper != null) {
            tv_name = helper.getView<TextView>(R.id.tv_name)
        }
        tv_name?.setText(Html.fromHtml(name))
        // The parts are joined with no separator, so province "A", city "B", area "C" and snippet
        // "D 1" give "ABCD 1".
        var address: String =
            item?.provinceName + item?.cityName + item?.adName + item?.snippet
        if (keyWords != null) {
            address = address.replace(keyWords!!, "<font color = \"#00BAFF\">$keyWords</font>", false)
        }
        var tv_address: TextView? = null
        if (helper != null) {
            tv_address = helper.getView<TextView>(R.id.tv_address)
        }
        // Logs the address after highlighting, so the logged text includes the font tags.
        L.i(address)
        tv_address?.setText(Html.fromHtml(address))
        val currentLatitude: Double = PrefUtils.get(
            "currentLatitude",
            0.0
        ) as Double
        val currentLongitude: Double = PrefUtils.get(
            "currentLongitude",
            0.0
        ) as Double
        val currentPoint = LatLng(currentLatitude, currentLongitude)
        // Requires a non-null item with a non-null latLonPoint, because the !! operators throw
        // otherwise.
        val itemPoint = LatLng(item?.latLonPoint!!.latitude, item?.latLonPoint!!.longitude)
        val distance = AMapUtils.calculateLineDistance(currentPoint, itemPoint)
        helper?.setText(R.id.distance, "距您" + DistanceUtils.getDistance(distance))
        helper?.addOnClickListener(2131297162)
        helper?.addOnClickListener(R.id.img_send_car)
    }
}
