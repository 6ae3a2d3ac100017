/*
 * Shows a grid of picture slots: each string is an image path loaded through GlideUtils, and a
 * null or empty string shows the add-picture icon instead.
 */
package com.nx.isuzu.adapter

import android.widget.ImageView

import com.nx.isuzu.R
import com.nx.kv.commonutils.GlideUtils
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class AddPicAdapter(layout: Int, data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(layout, data) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        val addImg = helper?.getView<ImageView>(R.id.addImg)
        // Null and empty strings are treated alike, both getting the static add icon.
        if (item == null || item.isEmpty()) {
            addImg?.setImageResource(R.mipmap.icon_add_pic)
        } else {
            GlideUtils.loadImageView(item, addImg)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
