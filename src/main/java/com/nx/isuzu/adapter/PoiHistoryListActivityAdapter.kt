/*
 * Shows each history string in tv_name and registers tv_name_clear for child clicks, so the host
 * receives taps on it through the adapter's callback.
 */
package com.nx.isuzu.adapter

import com.nx.isuzu.R
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class PoiHistoryListActivityAdapter(layoutResId: Int, data: List<String?>?) :
    BaseQuickAdapter<String, BaseViewHolder>(
        layoutResId,
        data
    ) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(R.id.tv_name, item)
        helper?.addOnClickListener(R.id.tv_name_clear)
    }
}
