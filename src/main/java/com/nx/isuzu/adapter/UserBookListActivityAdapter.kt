/*
 * Binds each handbook entry to a row: its name as the title, or empty text when the item or its
 * name is null, and the same drawable, given once at construction, as every row's icon.
 */
package com.nx.isuzu.adapter

import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.nx.isuzu.R
import com.nx.isuzu.model.HandleBookPageData
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class UserBookListActivityAdapter(
    layoutResId: Int,
    data: List<HandleBookPageData>?,
    @DrawableRes private val manualIconRes: Int
) : BaseQuickAdapter<HandleBookPageData, BaseViewHolder>(layoutResId, data){
    override fun convert(helper: BaseViewHolder?, item: HandleBookPageData?) {
        helper?.setText(R.id.user_book_title,item?.name?:"")
        helper?.getView<ImageView>(R.id.manual_icon)?.setImageResource(manualIconRes)
    }

}
