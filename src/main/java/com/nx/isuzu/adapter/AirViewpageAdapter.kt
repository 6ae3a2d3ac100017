/*
 * Feeds a fixed list of ready-made views to a ViewPager: a page's view is added when the pager
 * asks for it and removed when the pager discards it, and the view itself is the page key.
 */
package com.nx.isuzu.adapter

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup

class AirViewpageAdapter(private val mListViews: List<View>?) : PagerAdapter() {


    override fun getCount(): Int {
        // A null list yields zero pages, so the pager never asks instantiateItem for a position.
        return mListViews?.size ?: 0
    }

    override fun isViewFromObject(p0: View, p1: Any): Boolean {
        return p0 == p1
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        (container as ViewPager).addView(mListViews?.get(position) ?: throw NullPointerException(), 0)
        return mListViews[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, v: Any) {
        (container as ViewPager).removeView(mListViews?.get(position) ?: throw NullPointerException())
    }
}
