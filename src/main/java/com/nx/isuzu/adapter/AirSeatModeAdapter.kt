/*
 * Binds AirSeatModeItem entries to inflated view_air_seat_mode_item rows, setting each row's icon
 * and title and running the item's own click callback when the row is tapped; updateData swaps in
 * a whole new list and redraws.
 */
package com.nx.isuzu.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.nx.isuzu.R
import com.nx.isuzu.model.AirSeatModeItem

class AirSeatModeAdapter(
    private var dataList: List<AirSeatModeItem>
) : RecyclerView.Adapter<AirSeatModeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_air_seat_mode_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataList[position]
        holder.iconView?.setImageResource(item.iconRes)
        holder.titleView?.setText(item.title)
        // A new listener is set on every bind, so a recycled row always runs the callback of the
        // item it now shows; a null callback makes the tap do nothing.
        holder.itemView.setOnClickListener {
            item.onClickListener?.invoke()
        }
    }

    override fun getItemCount(): Int = dataList.size

    fun updateData(newList: List<AirSeatModeItem>) {
        dataList = newList
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iconView: ImageView? = itemView.findViewById(R.id.mode_icon)
        var titleView: TextView? = itemView.findViewById(R.id.mode_title)
    }
}
