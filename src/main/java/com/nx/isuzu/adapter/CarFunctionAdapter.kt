/*
 * Renders car function cards from CarFunctionItem entries, each with an icon, a title, an optional
 * subtitle and an optional click handler. The holder's views are nullable, so if the layout lacks
 * an id that part is skipped rather than crashing. updateData swaps in a new list and redraws
 * every card.
 */
package com.nx.isuzu.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.nx.isuzu.R
import com.nx.isuzu.model.CarFunctionItem

class CarFunctionAdapter(
    private var dataList: List<CarFunctionItem>
) : RecyclerView.Adapter<CarFunctionAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iconView: ImageView? = itemView.findViewById(R.id.function_icon)
        var titleView: TextView? = itemView.findViewById(R.id.function_title)
        var subtitleView: TextView? = itemView.findViewById(R.id.function_subtitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_car_home_function_card, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataList[position]
        
        // Load icon
        holder.iconView?.setImageResource(item.iconRes)
        
        // Set title
        holder.titleView?.text = item.title
        
        // Set subtitle, hidden when empty
        holder.subtitleView?.let { subtitleView ->
            subtitleView.text = item.subtitle ?: ""
            // Null and empty both hide the subtitle with GONE, so the card takes no space for it;
            // for example, a subtitle of "" shows nothing.
            subtitleView.visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        
        // Set click listener
        holder.itemView.setOnClickListener {
            // A null onClickListener makes the tap do nothing, though the row still consumes the
            // click.
            item.onClickListener?.onClick(it)
        }
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Keeps the given list reference without copying it, so later changes the caller makes to it
     * appear on the next bind.
     */
    fun updateData(newList: List<CarFunctionItem>) {
        dataList = newList
        notifyDataSetChanged()
    }
}
