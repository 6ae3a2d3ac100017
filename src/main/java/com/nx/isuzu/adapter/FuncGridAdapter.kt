/*
 * Shows a grid of FuncConfig entries in a RecyclerView, each with a label, an optional icon and a
 * click callback. onCreateViewHolder inflates the item layout. The ViewHolder looks up its views
 * and records the icon's inflated size. onBindViewHolder fills the views from dataList, which
 * updateDataSource replaces in place.
 */
package com.nx.isuzu.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.model.FuncConfig
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.commonextensions.resize
import com.nx.kv.commonutils.DensityUtil

class FuncGridAdapter(var dataList: ArrayList<FuncConfig>) :
    RecyclerView.Adapter<FuncGridAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_func_config, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: FuncConfig = dataList[position]

        holder.textView?.text = item.funcName

        item.iconId?.let { holder.imageView?.setImageResource(it) }

        holder.itemLayout?.setOnClickListener { item.callback?.invoke(it) }

        // Holders are recycled, so both branches must set the icon size. An imageFix item forces
        // 42dp (84px at density 2). Any other item restores the size recorded when the holder was
        // created, or it would keep a previous item's 42dp.
        if (item.imageFix) {
            val size = DensityUtil.dp2px(BaseApplication.context, 42f);
            holder.imageView?.resize(size.toInt(), size.toInt());
        } else {
            holder.imageView?.layoutParams?.let { params ->
                params.width = holder.defaultWidth
                params.height = holder.defaultHeight
                holder.imageView?.layoutParams = params
            }
        }

    }

    override fun getItemCount(): Int = dataList.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemLayout: RelativeLayout? = itemView.findViewById(R.id.func_layout);
        var imageView: ImageView? = itemView.findViewById(R.id.func_image);
        var textView: TextView? = itemView.findViewById(R.id.text_func);
        /**
         * Read once at construction, before any bind resizes the icon; missing params fall back to
         * WRAP_CONTENT.
         */
        val defaultWidth: Int = imageView?.layoutParams?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT
        val defaultHeight: Int = imageView?.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Mutates the same list instance instead of swapping it, then redraws every row.
     */
    fun updateDataSource(it: List<FuncConfig>) {
        dataList.clear()
        dataList.addAll(it)
        notifyDataSetChanged()
    }

}
