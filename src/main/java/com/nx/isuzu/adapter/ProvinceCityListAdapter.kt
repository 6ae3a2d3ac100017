/*
 * Displays province and city rows in a RecyclerView and reports a tapped row through the
 * onItemClick callback. submitRows replaces the whole list and redraws every row. A row whose
 * sectionLetter is non-blank shows its letter in a prefix column.
 */
package com.nx.isuzu.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.widget.ProvinceCityRow

class ProvinceCityListAdapter(
    private val onItemClick: (ProvinceCityRow) -> Unit,
) : RecyclerView.Adapter<ProvinceCityListAdapter.RowViewHolder>() {

    private val rows = mutableListOf<ProvinceCityRow>()

    /**
     * Copies newRows into this adapter's own list, so later changes to the caller's list are not
     * seen until the next call.
     */
    fun submitRows(newRows: List<ProvinceCityRow>) {
        rows.clear()
        rows.addAll(newRows)
        notifyDataSetChanged()
    }

    /**
     * Returns null for any position outside 0 until rows.size instead of throwing.
     */
    fun getRow(position: Int): ProvinceCityRow? = rows.getOrNull(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_common_city_picker, parent, false)
        return RowViewHolder(view)
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        holder.bind(rows[position], onItemClick)
    }

    override fun getItemCount(): Int = rows.size

    class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val prefixContainer = itemView.findViewById<View>(R.id.prefix_container)
        private val sectionLetterView: TextView = itemView.findViewById(R.id.section_letter)
        private val nameView: TextView = itemView.findViewById(R.id.city_name)

        fun bind(item: ProvinceCityRow, onItemClick: (ProvinceCityRow) -> Unit) {
            // INVISIBLE, not GONE, keeps the prefix column's space so names in rows with and
            // without a letter stay aligned.
            val isSectionRow = item.sectionLetter.isNotBlank()
            prefixContainer.visibility = if (isSectionRow) View.VISIBLE else View.INVISIBLE
            sectionLetterView.text = if (isSectionRow) item.sectionLetter else ""
            nameView.text = item.name

            // Set again on every bind so a recycled holder reports the row it now shows, not the
            // one it showed before.
            itemView.setOnClickListener { onItemClick(item) }
        }
    }
}
