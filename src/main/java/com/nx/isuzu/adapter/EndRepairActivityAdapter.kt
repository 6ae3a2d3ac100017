/*
 * Binds each repair material row. The name goes to the title and totalPrice, prefixed with ¥, goes
 * to cost.
 */
package com.nx.isuzu.adapter

import com.nx.isuzu.R
import com.nx.isuzu.model.MaintenanceProcessRepairMaterial
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class EndRepairActivityAdapter(layoutResId: Int, data: List<MaintenanceProcessRepairMaterial>?) :
        BaseQuickAdapter<MaintenanceProcessRepairMaterial, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: MaintenanceProcessRepairMaterial?) {
        helper?.setText(R.id.title,item?.name)
        // With a null item the template prints "¥null".
        helper?.setText(R.id.cost,"¥${item?.totalPrice}")

    }
}
