/*
 * Feeds an ExpandableListView whose groups are check items, each with its own list of child check
 * items, and colours rows and status icons by each item's status code. updateDataSource replaces
 * the groups and child lists together, addItemAndUpdate appends one group at a time, and
 * resetDataSource clears them. The first two methods also load one linear-interpolated animation
 * per group into animationList. Group and child views are inflated fresh on every call, and the
 * group arrow follows the item's own expand flag rather than the list's expanded state.
 */
package com.nx.isuzu.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import com.nx.isuzu.R
import com.nx.isuzu.model.CheckItem

/**
 * groups and children are parallel by index. getChild throws unless children has an entry for
 * every group asked about; getChildrenCount reports 0 for a missing entry.
 */
class MyExpandAdapter( val mContext : Context ) : BaseExpandableListAdapter() {

    private val groups = arrayListOf<CheckItem>()
    private val children = ArrayList<ArrayList<CheckItem >>() ;
    private var lastPosition = 0;

    /**
     * Refilled whenever the groups are replaced, and extended by one when a single group is
     * appended.
     */
    private val animationList = arrayListOf< Animation >();

    fun updateDataSource(items: ArrayList<CheckItem>, leaf: ArrayList<ArrayList<CheckItem>>? ) {
        groups.clear();
        groups.addAll( items );
        animationList.clear();
        val lastIndex = items.size;
        if( lastIndex >= 0 ) {
            for( index in 0.. lastIndex ){
                val anim = AnimationUtils.loadAnimation( mContext , R.anim.item_checking_anim );
                anim?.interpolator = LinearInterpolator()
                animationList.add( anim );
            }
        }
        children.clear();
        // A null leaf yields one empty child list per group. For example, three items give three
        // empty lists, so every group reports zero children.
        children.addAll( leaf ?: items.map { arrayListOf<CheckItem>() } );
        notifyDataSetChanged();
    }

    /**
     * Empties all three lists together so they stay index-aligned.
     */
    fun resetDataSource(){
        groups.clear();
        animationList.clear();
        children.clear();
    }

    fun addItemAndUpdate( item : CheckItem , leaf: ArrayList<CheckItem>? ) {
        groups.add( item );

        val anim = AnimationUtils.loadAnimation( mContext , R.anim.item_checking_anim );
        anim?.interpolator = LinearInterpolator()
        animationList.add( anim );

        // Every added group appends a leaf list, empty when none is given, so children stays
        // aligned with groups.
        children.add( leaf ?: arrayListOf() );
        notifyDataSetChanged();
    }

    override fun getGroupCount(): Int = groups.size

    override fun getChildrenCount(groupPosition: Int): Int = children.getOrNull(groupPosition)?.size ?: 0

    override fun getGroup(groupPosition: Int): Any = groups[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): Any = children[groupPosition][childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val layoutView = LayoutInflater.from( mContext ).inflate( R.layout.item_checking_group, null )

        with(layoutView.findViewById<TextView>(R.id.item_title)) {
            text = groups[groupPosition].item
            // Status 1 colours the group title red; every other value, including 0, leaves it
            // white.
            setTextColor( if( groups[groupPosition].status == 1 ) ContextCompat.getColor( mContext , R.color.red_c93a ) else ContextCompat.getColor( mContext , R.color.white ) )
        }

        val imageView = layoutView.findViewById<ImageView>(R.id.img_pulldown)
        // The arrow is rotated 180 degrees when the CheckItem's expand field is set, regardless of
        // the isExpanded argument.
        val targetDegree = if( groups[groupPosition].expand ) 180f else 0f
        imageView.rotation = targetDegree
        val imgStatus = layoutView.findViewById<ImageView>(R.id.img_status)
        imgStatus.setImageDrawable( getImageForGroupByStatus(groups[groupPosition].status ) );

        Log.w( "Expand" , "update item:$groupPosition - $lastPosition" );
        // lastPosition only ever grows, so it holds the highest group position rendered so far.
        if( groupPosition >= lastPosition ){
            lastPosition = groupPosition
        }

        return layoutView
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val layoutView = LayoutInflater.from( mContext ).inflate( R.layout.item_checking_child, null )
        with(layoutView.findViewById<TextView>(R.id.item_content)){
            val item = children[groupPosition][ childPosition ];
            text = item.item;
            // Children use the opposite test from groups: only status 0 is white, so any non-zero
            // status, not just 1, turns the text red.
            setTextColor( if( item.status == 0 ) ContextCompat.getColor( mContext , R.color.white ) else ContextCompat.getColor( mContext , R.color.red_c93a ) )
        }
        return layoutView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

    /**
     * Maps status 0 to the in-progress icon, 1 to the error icon, and every other value to the OK
     * icon.
     */
    private fun getImageForGroupByStatus( statu : Int ) : Drawable? {
        val drawable = when (statu) {
            0 -> ContextCompat.getDrawable(mContext, R.mipmap.ota_checking_process)
            1 -> ContextCompat.getDrawable(mContext, R.mipmap.ota_checking_error)
            else -> ContextCompat.getDrawable(mContext, R.mipmap.ota_checking_ok )
        }
        return drawable;
    }

}
