/*
 * Binds each InfoListByTypeData row to two text views: its name as the title and its updateTime
 * passed through ISuZuDateUtils.getDate.
 */
package com.nx.isuzu.adapter

import com.nx.isuzu.R
import com.nx.isuzu.model.InfoListByTypeData
import com.nx.isuzu.utils.ISuZuDateUtils
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class InfoListActivityAdapter(layoutResId: Int, data: List<InfoListByTypeData?>?) :
    BaseQuickAdapter<InfoListByTypeData?, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: InfoListByTypeData?) {
        helper?.setText(R.id.title, item?.name)
        helper?.setText(R.id.update_time, ISuZuDateUtils.getDate(item?.updateTime))
    }
}
