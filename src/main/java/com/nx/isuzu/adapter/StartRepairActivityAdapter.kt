/*
 * Binds each repair item row with its name and a cost worked out from its hours and rate.
 */
package com.nx.isuzu.adapter

import com.nx.isuzu.R
import com.nx.isuzu.model.MaintenanceProcessRepairItem
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class StartRepairActivityAdapter(layoutResId: Int, data: List<MaintenanceProcessRepairItem>?) : BaseQuickAdapter<MaintenanceProcessRepairItem, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: MaintenanceProcessRepairItem?) {
        helper?.setText(R.id.title,item?.name)
        // The cost is workHours times unitCost; for example, 2 hours at 80 shows 160 after ¥. A
        // null workHours or null item prints "¥null".
        helper?.setText(R.id.cost,"¥${item?.workHours?.times(item.unitCost)}")


    }
}
