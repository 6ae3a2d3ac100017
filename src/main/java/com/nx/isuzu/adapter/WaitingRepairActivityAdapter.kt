/*
 * Binds only the name of each repair item to the title view. No cost is shown for these rows.
 */
package com.nx.isuzu.adapter

import com.nx.isuzu.R
import com.nx.isuzu.model.MaintenanceProcessRepairItem
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class WaitingRepairActivityAdapter(layoutResId: Int, data: List<MaintenanceProcessRepairItem>?) :
        BaseQuickAdapter<MaintenanceProcessRepairItem, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: MaintenanceProcessRepairItem?) {
        helper?.setText(R.id.title,item?.name)
    }
}
