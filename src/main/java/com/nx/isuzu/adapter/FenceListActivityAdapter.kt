/*
 * Binds each PoiItem search result to a row showing its name, its address parts and its
 * straight-line distance from the device's last stored location.
 */
package com.nx.isuzu.adapter

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItem
import com.nx.isuzu.R
import com.nx.kv.commonutils.DistanceUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class FenceListActivityAdapter(layoutResId: Int, data: List<PoiItem>?) :
    BaseQuickAdapter<PoiItem, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: PoiItem?) {
        helper?.setText(R.id.item_title, item?.title)
        helper?.setText(R.id.item_text, item?.provinceName, item?.cityName, item?.adName, item?.snippet)
        // Both coordinates fall back to 0.0, so with no stored position the distance is measured
        // from 0,0.
        var currentLatitude = PrefUtils.get("currentLatitude", 0.0)// 获取设备上一次的纬度/或当前纬度
        var currentLongitude = PrefUtils.get("currentLongitude", 0.0)// 获取设备上一次的经度/或当前经度
        val lng = LatLng(currentLatitude, currentLongitude)
        // latLonPoint is asserted non-null, so a result without coordinates throws here.
        var latitude = item?.latLonPoint!!.latitude// 获取marker点的纬度（站点的经纬度）
        var longitude = item?.latLonPoint!!.longitude// 获取marker点的经度（站点的经纬度）

        // calculateLineDistance gives a straight-line distance in metres, which DistanceUtils
        // formats after the 距你 prefix.
        val distance = AMapUtils.calculateLineDistance(lng, LatLng(latitude, longitude))
        helper?.setText(R.id.distance, "距你" + DistanceUtils.getDistance(distance))
    }

}
