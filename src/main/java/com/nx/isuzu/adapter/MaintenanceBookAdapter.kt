/*
 * Shows maintenance-book sections in a RecyclerView list in which at most one row is expanded at a
 * time. submitData replaces the whole list and sets which row starts expanded. toggle moves or
 * clears that single expanded index and refreshes only the rows it affects. Each row's holder
 * reports taps through the constructor callback with the row's current position, so the caller
 * decides whether to call toggle. onBindViewHolder passes each row an expanded flag, which bind
 * uses to pick the arrow direction and to show or hide the bullet-list card.
 */
package com.nx.isuzu.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.nx.isuzu.R
import com.nx.isuzu.model.Data

class MaintenanceBookAdapter(
    private val onItemClick: (position: Int) -> Unit
) : RecyclerView.Adapter<MaintenanceBookAdapter.MaintenanceBookViewHolder>() {

    private val sections = mutableListOf<Data>()
    /**
     * Index of the one expanded row, or NO_POSITION when every row is collapsed; onBindViewHolder
     * compares each position against it.
     */
    private var expandedPosition = RecyclerView.NO_POSITION

    fun submitData(data: List<Data>, expandedIndex: Int) {
        sections.clear()
        sections.addAll(data)
        expandedPosition = expandedIndex
        notifyDataSetChanged()
    }

    /**
     * Returns true when the row becomes expanded. Example: with row 2 open, toggle(5) opens 5,
     * refreshes rows 2 and 5 and returns true. Calling toggle(5) again sets NO_POSITION and
     * refreshes only row 5 through the first check, because the second check skips a duplicate
     * refresh of the same row.
     */
    fun toggle(position: Int): Boolean {
        if (position !in sections.indices) return false

        val previous = expandedPosition
        val expanding = previous != position
        expandedPosition = if (expanding) position else RecyclerView.NO_POSITION

        if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous)
        if (previous != position) notifyItemChanged(position)

        return expanding
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaintenanceBookViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_maintenance_book_section, parent, false)
        return MaintenanceBookViewHolder(view, onItemClick)
    }

    override fun onBindViewHolder(holder: MaintenanceBookViewHolder, position: Int) {
        holder.bind(sections[position], position == expandedPosition)
    }

    override fun getItemCount(): Int = sections.size

    class MaintenanceBookViewHolder(
        itemView: View,
        onItemClick: (Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.sectionTitle)
        private val nextFlagView: TextView = itemView.findViewById(R.id.nextFlag)
        private val arrowView: ImageView = itemView.findViewById(R.id.sectionArrow)
        private val contentCardView: View = itemView.findViewById(R.id.contentCard)
        private val contentView: TextView = itemView.findViewById(R.id.sectionContent)

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(position)
                }
            }
        }

        fun bind(section: Data, expanded: Boolean) {
            titleView.text = section.content.orEmpty()
            nextFlagView.visibility = if (section.nextFlag.isNullOrEmpty()) View.GONE else View.VISIBLE
            arrowView.setImageResource(
                if (expanded) R.mipmap.triangle_up_icon else R.mipmap.triangle_down_icon
            )

            val contentText = buildContentText(
                section.itemList.orEmpty().mapNotNull { it?.name }
            )
            // The card stays hidden for collapsed rows, and also for sections whose items have no
            // non-null names, since the joined text is then empty.
            contentCardView.visibility = if (expanded && contentText.isNotEmpty()) View.VISIBLE else View.GONE
            contentView.text = contentText
        }

        private fun buildContentText(items: List<String>): String {
            return items.joinToString(separator = "\n") { value ->
                "\u2022  $value"
            }
        }
    }
}
