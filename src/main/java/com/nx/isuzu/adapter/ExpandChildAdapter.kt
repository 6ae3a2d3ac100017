/*
 * Shows one list row per check item. Status 0 means normal; any other value marks the row as a
 * warning. A warning row shows its joined advice text, a warning circle and an error icon, while a
 * normal row hides the advice and shows the normal circle and a check. The Context is captured in
 * onCreateViewHolder and then used during binding to load drawables.
 */
package com.nx.isuzu.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.nx.isuzu.R
import com.nx.isuzu.model.CheckItem
import com.nx.isuzu.utils.isNullOrEmpty

class ExpandChildAdapter(private val children: ArrayList<CheckItem>) :
    RecyclerView.Adapter<ExpandChildAdapter.ChildViewHolder>() {

    //onCreateViewHolder 中取得的 Context
    private var mContext: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
        // onBindViewHolder reads this with !!, so it depends on a view holder having been created
        // first.
        mContext = parent.context
        return ChildViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_checking_child, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ChildViewHolder, position: Int) {
        val checkItem = children[position]
        holder.textView?.text = checkItem.item

        //检测项是否是正常的状态（0表示正常，其他都不正常）
        holder.suggestText?.visibility =
            if (checkItem.status == 0) View.GONE else View.VISIBLE
        // The text is filled in even when it is hidden, so a recycled row never keeps an older
        // item's advice.
        holder.suggestText?.text = dropSuggestTextFrom(checkItem.operatingAdviseSet)

        //根据前缀View显示各个检测项状态的Drawable（0表示正常，其他都不正常）
        var drawablePrefix: Drawable?
        drawablePrefix = if (checkItem.status == 0) {
            ContextCompat.getDrawable(mContext!!, R.drawable.shape_circle_normal)
        } else {
            ContextCompat.getDrawable(mContext!!, R.drawable.shape_circle_warning)
        }
        holder.viewPrefix?.background = drawablePrefix

        //根据状态图片Drawable（0表示正常，其他都不正常）
        var drawableStatuImg: Drawable?
        drawableStatuImg = if (checkItem.status == 0) {
            ContextCompat.getDrawable(mContext!!, R.drawable.ic_check)
        } else {
            ContextCompat.getDrawable(mContext!!, R.mipmap.ota_checking_error)
        }
        holder.statuImg?.setImageDrawable(drawableStatuImg)
    }

    /**
     * 将建议列表拼接为以空行分隔的文本
     */
    private fun dropSuggestTextFrom(adviseSet: ArrayList<String>?): String {
        // When the helper reports the list as null or empty, the result is empty text.
        if (adviseSet.isNullOrEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        // ["A","B","C"] becomes "A\n\nB\n\nC". The break on the last index keeps a trailing blank
        // line off, and a single item comes back unchanged.
        for (index in 0 until adviseSet!!.size) {
            val advisItem = adviseSet[index]
            builder.append(advisItem)
            if (adviseSet.size - 1 == index) {
                break
            }
            builder.append("\n\n")
        }

        return builder.toString()
    }


    override fun getItemCount(): Int {
        return children.size
    }

    /**
     * The four views are looked up once per holder. They are nullable and bound with ?., so a
     * layout missing one of the ids just skips that view.
     */
    class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView? = null
        var suggestText: TextView? = null
        var viewPrefix: View? = null
        var statuImg: ImageView? = null
        init {
            textView = itemView.findViewById(R.id.item_content)
            suggestText = itemView.findViewById(R.id.item_suggestion)
            viewPrefix = itemView.findViewById(R.id.view_warning)
            statuImg = itemView.findViewById(R.id.img_status)
        }
    }
}
