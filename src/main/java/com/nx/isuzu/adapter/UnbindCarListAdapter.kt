/*
 * Binds each car model record to a row showing an image chosen from its series name, plus its
 * model name and VIN, and registers the unbind button so clicks on it go through the base
 * adapter's click dispatch.
 */
package com.nx.isuzu.adapter

import com.nx.isuzu.R
import com.nx.isuzu.utils.CarAutoHelper
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class UnbindCarListAdapter(
    layoutResId: Int,
    data: List<CarModelPageData>?,
) : BaseQuickAdapter<CarModelPageData, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: CarModelPageData?) {
        if (helper == null || item == null) {
            return
        }
        helper.setImageResource(R.id.unbind_vehicle_image, CarAutoHelper.carImageFrom(item.seriesName))
        helper.setText(R.id.unbind_vehicle_name, displayText(item.modelName))
        helper.setText(R.id.unbind_vehicle_vin, displayText(item.vin))
        helper.addOnClickListener(R.id.action_unbind_vehicle)
    }

    /**
     * Null, empty or whitespace-only values become "--"; anything else is trimmed, so " ABC "
     * shows as "ABC".
     */
    private fun displayText(value: String?): String {
        val text = value?.trim().orEmpty()
        return if (text.isEmpty()) "--" else text
    }
}
