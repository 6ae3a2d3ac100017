/*
 * Lists fitting models with the name in the title, highlighting keyWords in the trip_switch_blue
 * colour through ISuZuUtils.matcherText, and the code in the subtitle. The keyword must be set
 * before rows bind for the highlight to apply.
 */
package com.nx.isuzu.adapter

import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.model.FittingModelPageData
import com.nx.isuzu.utils.ISuZuUtils
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class SearchFittingActivityAdapter(layoutResId: Int, data: MutableList<FittingModelPageData>?) : BaseQuickAdapter<FittingModelPageData, BaseViewHolder>(layoutResId, data) {

     /**
      * Search keyword read on each bind; null is passed on as an empty string.
      */
     var keyWords: String? = null

    override fun convert(helper: BaseViewHolder?, item: FittingModelPageData?) {
        val title = ISuZuUtils.matcherText(
            mContext.resources.getColor(R.color.trip_switch_blue),
            item?.name ?: "",
            keyWords ?: ""
        )
        // A null or empty result from matcherText falls back to the plain item name.
        helper?.getView<TextView>(R.id.title)?.text = if (title.isNullOrEmpty()) item?.name else title
        helper?.getView<TextView>(R.id.subtitle)?.text = item?.code
    }

    /**
     * 设置搜索关键字
     * @param keyWord 搜索关键字
     */
    fun setKeyWord(keyWord: String?) {
        this.keyWords = keyWord
    }
}
