/*
 * Shows one row per shared-key recipient in a RecyclerView, each with a fixed avatar, a label
 * built from the receiver's mobile number and a time range from the key's start and end
 * timestamps. Tapping the row passes the key to onDetailClick, and tapping the remove text passes
 * it to onRemoveClick, so the caller handles both detail navigation and removal. submitList
 * replaces the whole backing list and redraws every row.
 */
package com.nx.isuzu.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.quariria.key.business.bean.QuaririaSecureKey
import com.nx.isuzu.R
import com.nx.isuzu.utils.BluetoothFeatureHelper

class BluetoothKeyMemberAdapter(
    private val items: MutableList<QuaririaSecureKey> = mutableListOf(),
    private val onRemoveClick: (QuaririaSecureKey) -> Unit,
    private val onDetailClick: (QuaririaSecureKey) -> Unit
) : RecyclerView.Adapter<BluetoothKeyMemberAdapter.MemberViewHolder>() {

    class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: ImageView = itemView.findViewById(R.id.memberAvatar)
        val nameView: TextView = itemView.findViewById(R.id.memberName)
        val timeView: TextView = itemView.findViewById(R.id.memberTime)
        val removeView: TextView = itemView.findViewById(R.id.removeMember)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_bluetooth_key_member, parent, false)
        return MemberViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val item = items[position]
        holder.avatarView.setImageResource(R.mipmap.member_avatar)
        // The label is the fixed prefix followed by receiverMobile as returned by
        // BluetoothFeatureHelper.maskPhone.
        holder.nameView.text = "被授权人 ${BluetoothFeatureHelper.maskPhone(item.receiverMobile)}"
        holder.timeView.text = BluetoothFeatureHelper.formatKeyManagerRange(item.startTimestamp, item.endTimestamp)
        // Both listeners are set again on every bind because holders are recycled, so each click
        // reports the item currently bound to this row.
        holder.itemView.setOnClickListener { onDetailClick(item) }
        holder.removeView.setOnClickListener { onRemoveClick(item) }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Clears and refills the same list object, so a mutable list passed to the constructor is
     * changed in place; notifyDataSetChanged redraws all rows without diffing.
     */
    fun submitList(data: List<QuaririaSecureKey>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }
}
