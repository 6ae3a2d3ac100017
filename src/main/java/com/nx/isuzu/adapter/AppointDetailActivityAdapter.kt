/*
 * Fills one row per settlement line with its content text and its price, passing the yen sign and
 * the price together to the holder's setText; a null holder skips binding, while a null item sets
 * null values.
 */
package com.nx.isuzu.adapter

import com.quariria.R
import com.nx.isuzu.model.MaintainDetailSettlement
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class AppointDetailActivityAdapter(layoutResId: Int, data: List<MaintainDetailSettlement>?) :
    BaseQuickAdapter<MaintainDetailSettlement, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: MaintainDetailSettlement?) {
        helper?.setText(R.id.content, item?.content)
        helper?.setText(R.id.price, "¥", item?.price)
    }
}
