/*
 * Binds CarModelPageData items to rows inflated from the given layout; convert sets no view
 * content, so each row shows the layout as inflated.
 */
package com.nx.isuzu.adapter

import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class ControlListActivityAdapter(layoutResId: Int, data: List<CarModelPageData>?) : BaseQuickAdapter<CarModelPageData, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: CarModelPageData?) {
    }

}
