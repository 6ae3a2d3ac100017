/*
 * Binds PDF outline entries to rows, showing the title and a one-based page number. For example,
 * pageIdx 0 is shown as 1, and a null item passes null for the page.
 */
package com.nx.isuzu.adapter

import com.quariria.R
import com.nx.isuzu.model.OutLineData
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class PdfOutlineListActivityAdapter( layoutResId: Int , data: MutableList<OutLineData>? ) :
    BaseQuickAdapter< OutLineData , BaseViewHolder >(layoutResId,data) {

    var keyWords: String? = null;

    override fun convert( helper: BaseViewHolder? , item: OutLineData? ) {
        helper?.setText( R.id.title , item?.title );
        helper?.setText( com.nx.isuzu.R.id.page , item?.let {
            it.pageIdx + 1L
        });
    }
}
