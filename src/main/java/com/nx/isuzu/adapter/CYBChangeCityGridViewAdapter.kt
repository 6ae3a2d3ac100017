/*
 * Shows a nullable list of city names in a grid, where a null list counts as empty and each item
 * id is its position. getView reuses a recycled cell or inflates item_city_grid, then sets the
 * name at that position.
 */
package com.nx.isuzu.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.nx.isuzu.R

/**
 * The grid of quick-pick city names; each cell shows one name of list.
 */
class CYBChangeCityGridViewAdapter(private val context: Context, private val list: ArrayList<String>?) : BaseAdapter() {

    override fun getCount(): Int = list?.size ?: 0

    override fun getItem(position: Int): Any? = list?.get(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The root of item_city_grid must be a TextView, or this cast throws.
        val view = (convertView ?: LayoutInflater.from(context).inflate(R.layout.item_city_grid, parent, false)) as TextView
        view.text = list?.get(position)
        return view
    }
}
