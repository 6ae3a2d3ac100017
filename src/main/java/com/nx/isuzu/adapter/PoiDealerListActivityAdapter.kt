/*
 * Binds dealer records into list rows. The name and address are rendered as HTML, with each
 * case-sensitive match of keyWords wrapped in a coloured font tag. A distance line is computed
 * from the stored current position to the dealer's coordinates. convert reads keyWords on every
 * bind, so the host sets it before binding or refreshing the list.
 */
package com.nx.isuzu.adapter

import android.text.Html
import android.widget.TextView

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.nx.isuzu.R
import com.nx.isuzu.model.DealerListPageData
import com.nx.kv.commonutils.DistanceUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class PoiDealerListActivityAdapter(layoutResId: Int, data: List<DealerListPageData?>?) :
    BaseQuickAdapter<DealerListPageData?, BaseViewHolder>(
        layoutResId,
        data
    ) {
    /**
     * Null turns highlighting off. Example: keyWords "4S" turns the name "City 4S Store" into
     * "City <font color = "#00BAFF">4S</font> Store", which Html.fromHtml then renders in colour.
     */
    var keyWords: String? = null
    override fun convert(helper: BaseViewHolder?, item: DealerListPageData?) {
        var name: String? = null
        name = if (keyWords != null
        ) {
            item?.name?.replace(
                keyWords!!,
                "<font color = \"#00BAFF\">$keyWords</font>",
                false
            )
        } else {
            item?.name
        }
        var tv_name: TextView? = null
        if (helper != null) {
            tv_name = helper.getView<TextView>(R.id.tv_name)
        }
        tv_name?.setText(Html.fromHtml(name))
        var address = item?.address
        if (keyWords != null) {
            address = address?.replace(
                keyWords!!,
                "<font color = \"#00BAFF\">$keyWords</font>",
                false
            )
        }
        var tv_address: TextView? = null
        if (helper != null) {
            tv_address = helper.getView<TextView>(R.id.tv_address)
        }
        tv_address?.setText(Html.fromHtml(address))
        // The current position is read from the stored currentLatitude and currentLongitude keys,
        // with 0.0 passed as the default for each.
        val currentLatitude: Double = PrefUtils.get(
            "currentLatitude",
            0.0
        ) as Double
        val currentLongitude: Double = PrefUtils.get(
            "currentLongitude",
            0.0
        ) as Double
        val currentPoint = LatLng(currentLatitude, currentLongitude)
        // Dealer coordinates arrive as strings; a missing value falls back to 0.0, so a distance
        // is still computed.
        val latitude: Double = item?.latitude?.toDouble() ?: 0.0
        val longitude: Double = item?.longitude?.toDouble() ?: 0.0
        val itemPoint = LatLng(latitude, longitude)
        // calculateLineDistance returns metres as a float, and DistanceUtils turns that into the
        // text shown after the 距您 prefix.
        val distance = AMapUtils.calculateLineDistance(currentPoint, itemPoint)
        helper?.setText(R.id.distance, "距您" + DistanceUtils.getDistance(distance))
        // Registers both child views with the adapter's child-click callback, so the host is told
        // which view in which row was tapped.
        helper?.addOnClickListener(2131297162)
        helper?.addOnClickListener(R.id.img_send_car)
    }
}
