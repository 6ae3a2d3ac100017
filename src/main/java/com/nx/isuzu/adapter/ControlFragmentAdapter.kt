/*
 * Binds one status row per item, where each item is a map whose single entry is taken as a label
 * and its value. The label goes into car_status_txt and the value into car_status_msg. The label
 * also picks which mipmap icon goes into car_status_img. The raw value picks the text colour
 * before a handbrake value is reformatted through ISuZuUtils.
 */
package com.nx.isuzu.adapter

import com.nx.isuzu.R
import com.nx.isuzu.utils.ISuZuUtils
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class ControlFragmentAdapter(layoutResId: Int, data: List<Map<String, String>>?) : BaseQuickAdapter<Map<String, String>, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: Map<String, String>?) {
        // Keys and values are flattened by stripping the brackets from the collection's toString,
        // so a one-entry map yields its bare key. A map with several entries yields a comma-joined
        // string that matches no label below. An empty map yields an empty string, and a null item
        // leaves both strings null.
        var keys: String? = item?.keys?.toString()?.replace("[", "")?.replace("]", "")
        var values: String? = item?.values?.toString()?.replace("[", "")?.replace("]", "")
        helper?.setText(R.id.car_status_txt, keys)
        // Only these three exact value strings get opaque blue 0xFF00BAFF; every other value, null
        // included, is shown in opaque white.
        if (values == "开启" || values == "拉紧" || values == "未锁") {
            helper?.setTextColor(R.id.car_status_msg, 0xFF00BAFF.toInt())
        } else {
            helper?.setTextColor(R.id.car_status_msg, 0xFFFFFFFF.toInt())
        }
        // The labels are matched exactly against this chain to pick an icon; a label outside the
        // list sets no image, so the view keeps whatever image it already had.
        if (keys == "发动机舱盖状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.engine_img)
        } else if (keys == "行李箱门状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.trunk_img)
        } else if (keys == "手刹状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.handbrake)
        } else if (keys == "前雾灯状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.front_light)
        } else if (keys == "后雾灯状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.rear_light)
        } else if (keys == "近光灯状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.near_light)
        } else if (keys == "远光灯状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.far_light)
        } else if (keys == "左前门状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.left_front)
        } else if (keys == "左后门状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.left_rear)
        } else if (keys == "右前门状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.right_front)
        } else if (keys == "右后门状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.right_rear)
        } else if (keys == "左前门锁状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.left_front_lock)
        } else if (keys == "左后门锁状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.left_rear_lock)
        } else if (keys == "右前门锁状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.right_front_lock)
        } else if (keys == "右后门锁状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.right_rear_lock)
        } else if (keys == "左前胎胎压") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.left_front_tire)
        } else if (keys == "右前胎胎压") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.right_front_tire)
        } else if (keys == "左后胎胎压") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.left_rear_tire)
        } else if (keys == "右后胎胎压") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.right_rear_tire)
        } else if (keys == "左后内胎胎压") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.left_rear_inside)
        } else if (keys == "右后内胎胎压") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.right_rear_inside)
        } else if (keys == "位置灯状态") {
            helper?.setImageResource(R.id.car_status_img, R.mipmap.position_light)
        }
        // The handbrake value is rewritten only after the colour was chosen, so the colour still
        // depends on the raw value.
        if (keys == "手刹状态") {
            values = ISuZuUtils.formatHandBrakeStatus(values)
        }
        helper?.setText(R.id.car_status_msg, values)
    }
}
