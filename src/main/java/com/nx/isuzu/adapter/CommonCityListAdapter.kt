/*
 * Shows a flat list of CityListRow entries for a city picker, where a row may carry a section
 * letter that heads its group. submitRows replaces all rows and redraws them. getRow lets callers
 * read a row by position without bounds errors, and each tap reports only the city name through
 * onCityClick.
 */
package com.nx.isuzu.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.nx.isuzu.R
import com.nx.isuzu.widget.CityListRow

class CommonCityListAdapter(
    private val onCityClick: (String) -> Unit
) : RecyclerView.Adapter<CommonCityListAdapter.CityViewHolder>() {

    class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val prefixContainer: View = itemView.findViewById(R.id.prefix_container)
        private val sectionLetterView: TextView = itemView.findViewById(R.id.section_letter)
        private val cityNameView: TextView = itemView.findViewById(R.id.city_name)

        fun bind(item: CityListRow, onCityClick: (String) -> Unit) {
            val showSection = item.sectionLetter.isNotBlank()
            // INVISIBLE rather than GONE keeps the prefix's space, so city names stay aligned
            // whether or not a row starts a section. A blank letter such as " " counts as no
            // section.
            prefixContainer.visibility = if (showSection) View.VISIBLE else View.INVISIBLE
            // Clearing the text stops a recycled holder from showing the letter of a row it
            // displayed before.
            sectionLetterView.text = if (showSection) item.sectionLetter else ""
            cityNameView.text = item.cityName
            itemView.setOnClickListener { onCityClick(item.cityName) }
        }
    }

    private val rows = mutableListOf<CityListRow>()

    fun submitRows(newRows: List<CityListRow>) {
        rows.clear()
        rows.addAll(newRows)
        notifyDataSetChanged()
    }

    /**
     * Returns null for an out-of-range position, such as -1 or rows.size, instead of throwing.
     */
    fun getRow(position: Int): CityListRow? = rows.getOrNull(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_common_city_picker, parent, false)
        return CityViewHolder(view)
    }

    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        holder.bind(rows[position], onCityClick)
    }

    override fun getItemCount(): Int = rows.size
}
