/*
 * Binds message list rows: the title, a read marker, the formatted send time, an optional picture
 * for one message type, and the body text with tags removed. Deletion is handed to a listener
 * registered through setOnDeleteClickListener. convert wires that listener to each row's delete
 * button and passes the row's position at click time.
 */
package com.nx.isuzu.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quariria.R
import com.nx.isuzu.model.MessageInfoListPageData
import com.nx.isuzu.utils.ISuZuDateUtils
import com.nx.kv.commonutils.GlideUtils
import com.nx.kv.muserinfo.viewModel.BucketHelper
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class InfoCenterActivityAdapter(
    layoutResId: Int,
    data: List<MessageInfoListPageData?>?
) : BaseQuickAdapter<MessageInfoListPageData?, BaseViewHolder>(layoutResId, data) {

    private var mDeleteClickListener: OnDeleteClickLister? = null

    override fun convert(helper: BaseViewHolder?, item: MessageInfoListPageData?) {
        helper?.setText(R.id.title, item?.title)
        // Only the exact string "true" counts as read; null or any other value takes the else
        // branch.
        if (item?.isRead == "true") {
            helper?.setGone(com.nx.isuzu.R.id.isRead, false)
        } else {
            helper?.setGone(com.nx.isuzu.R.id.isRead, true)
        }
        helper?.setText(com.nx.isuzu.R.id.sendTime, ISuZuDateUtils.getDate(item?.sendTime))
        // Only messageType "5" may show custom_data, and only when customData is non-empty. Its
        // URL arrives through the BucketHelper.transform callback and is loaded with image_general
        // as both the placeholder and the error image.
        if (item?.messageType == "5") {
            if (item.customData.isNullOrEmpty()) {
                helper?.setGone(com.nx.isuzu.R.id.custom_data, false)
            } else {
                helper?.setGone(com.nx.isuzu.R.id.custom_data, true)
                BucketHelper.transform(item.customData) { url: String? ->
                    GlideUtils.loadImageViewHolderAndErr(
                        url,
                        helper?.getView<ImageView?>(com.nx.isuzu.R.id.custom_data),
                        com.nx.isuzu.R.drawable.image_general,
                        com.nx.isuzu.R.drawable.image_general
                    )
                }
            }
        } else {
            helper?.setGone(com.nx.isuzu.R.id.custom_data, false)
        }

        // contentShow is used when it is non-empty. The non-greedy pattern strips each tag
        // separately, so "<b>Hi</b> there" becomes "Hi there".
        if (item?.contentShow.isNullOrEmpty()) {
            helper?.setText(R.id.content, *arrayOf<Any?>(item?.content?.replace("<.*?>".toRegex(), "")))
        } else {
            helper?.setText(R.id.content, *arrayOf<Any?>(item?.contentShow?.replace("<.*?>".toRegex(), "")))
        }

        var view: TextView = helper?.getView<TextView>(com.nx.isuzu.R.id.tv_delete) as TextView
        view.tag = helper?.adapterPosition
        // Recycled rows keep their listener, so it is attached once per view. It reads
        // adapterPosition at click time, so it reports the row's current position, not the one
        // seen at this bind.
        if (!view.hasOnClickListeners()) {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (mDeleteClickListener != null) {
                        val position = helper?.adapterPosition
                        mDeleteClickListener!!.onDeleteClick(v, position!!)
                    }
                }
            })
        }

    }

    fun setOnDeleteClickListener(listener: OnDeleteClickLister) {
        mDeleteClickListener = listener
    }

    interface OnDeleteClickLister {
        fun onDeleteClick(view: View, position: Int)
    }
}
