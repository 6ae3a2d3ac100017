/*
 * Maps a list of strings onto rows built from the given layout; convert sets no view content, so
 * each row shows the layout as inflated.
 */
package com.nx.isuzu.adapter

import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class TestActivityAdapter(layoutResId: Int, data: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
    }

}
