/*
 * Feeds a fixed list of ready-made views to a ViewPager, adding each view when its page is created
 * and removing it when its page is destroyed.
 */
package com.nx.isuzu.launcher

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup

class GuideViewPagerAdapter(private val views: List<View>?) : PagerAdapter() {

    override fun getCount(): Int = views?.size ?: 0

    override fun destroyItem(container: ViewGroup, position: Int, v: Any) {
        (container as ViewPager).removeView(views!![position])
    }

    /**
     * This works because instantiateItem returns the view itself as the page key.
     */
    override fun isViewFromObject(view: View, v: Any): Boolean = view === v

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        (container as ViewPager).addView(views!![position], 0)
        return views[position]
    }
}
