/*
 * Binds each entry as a row: the keyword in tv_name, the stored distance text in the distance
 * view, the pin icon, and a divider that is hidden on the final row. The distance view stays
 * visible even when its text is empty.
 */
package com.nx.isuzu.adapter

import android.view.View
import android.widget.ImageView

import com.nx.isuzu.R
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class PoiSearchHistoryAdapter(layoutResId: Int, data: List<PoiSearchHistoryItem>?) :
    BaseQuickAdapter<PoiSearchHistoryItem, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: PoiSearchHistoryItem?) {
        // A null item still binds, showing an empty keyword and an empty distance.
        if (helper == null) return

        helper.setText(R.id.tv_name, *arrayOf<Any>(item?.keyword ?: ""))
        helper.setText(R.id.distance, *arrayOf<Any>(item?.distance ?: ""))
        helper.setVisible(R.id.distance, true)
        helper.getView<ImageView>(R.id.left_icon)
            .setImageResource(R.mipmap.poi_search_pin)
        helper.getView<View>(R.id.divider)
            .visibility = if (helper.layoutPosition == data.size - 1) View.GONE else View.VISIBLE
    }
}
