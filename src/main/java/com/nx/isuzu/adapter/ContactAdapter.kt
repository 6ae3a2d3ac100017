/*
 * Feeds CityEntity rows to the indexablerv library's IndexableAdapter, which decides where title
 * and content rows go. Title rows inflate item_city_index_title and show the index letter. Content
 * rows inflate item_city_contact and show the entity's nick, which is blank for a null entity. One
 * holder type serves both kinds of row.
 */
package com.nx.isuzu.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.nx.isuzu.R
import com.nx.isuzu.model.CityEntity

import me.yokeyword.indexablerv.IndexableAdapter

/**
 * The indexed city list: a letter row per group, then one row per city showing its nick.
 */
class ContactAdapter(context: Context) : IndexableAdapter<CityEntity>() {

    /**
     * Created once from the constructor's context and shared by both row factories.
     */
    private val inflater = LayoutInflater.from(context)

    override fun onCreateTitleViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        TextViewHolder(inflater.inflate(R.layout.item_city_index_title, parent, false))

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        TextViewHolder(inflater.inflate(R.layout.item_city_contact, parent, false))

    /**
     * The casts here and below hold because every holder comes from the two factories above.
     */
    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, indexTitle: String?) {
        (holder as TextViewHolder).textView.text = indexTitle
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: CityEntity?) {
        (holder as TextViewHolder).textView.text = entity?.nick
    }

    private class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both row layouts must have a TextView as their root, since this cast throws otherwise.
         */
        val textView = itemView as TextView
    }
}
