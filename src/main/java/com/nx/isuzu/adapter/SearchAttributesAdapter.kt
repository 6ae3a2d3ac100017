/*
 * Shows each FittingModelAttribute as a row of its name and value, binding nothing when the holder
 * is null.
 */
package com.nx.isuzu.adapter

import com.nx.isuzu.R
import com.nx.isuzu.model.FittingModelAttribute
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class SearchAttributesAdapter(layoutResId: Int, data: MutableList<FittingModelAttribute>?) : BaseQuickAdapter<FittingModelAttribute, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: FittingModelAttribute?) {
        helper?.setText(R.id.title, item?.name)
        helper?.setText(R.id.value, item?.value)
    }
}
