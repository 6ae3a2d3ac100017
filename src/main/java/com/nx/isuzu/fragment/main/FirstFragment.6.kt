package com.nx.isuzu.fragment.main

import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import cn.com.welsavo.aifengxing.extensions.dp2px
import com.nx.isuzu.R
import com.nx.isuzu.adapter.AirConditionerAdapter
import com.nx.isuzu.adapter.AirViewpageAdapter
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.remote.model.CmdListData

class FirstFragment : BaseLazyFragment() {

    /**
     * Dot views, indexed by page number, for the air and function pagers. createIndicator refills
     * them on every rebuild.
     */
    val acIndicatorImages: MutableList<View> = ArrayList()
    val funcIndicatorImages: MutableList<View> = ArrayList()

    /**为true时隐藏ac_fl */
    private var blueCmd = false

    /**为true时刷新后保留当前页 */
    private var flagCommandRefresh = false


    /**
     * 初始化viewPager
     */
    fun initViewPager(list: MutableList<CmdListData>, isAc: Boolean) {
        val vp = if (isAc) {
            requireView().findViewById<ViewPager>(R.id.air_vp)
        } else {
            requireView().findViewById<ViewPager>(R.id.func_vp)
        }
        // The page index is read before the adapter is replaced. Without flagCommandRefresh, every
        // rebuild returns to page 0.
        val current = if (flagCommandRefresh) {
            vp.currentItem
        } else {
            0
        }
        // An empty list hides this pager, its dots and the shared ac_fl, whichever mode is passed.
        // No adapter or listener is set.
        if (list.isEmpty()) {
            vp.gone()
            requireView().findViewById<FrameLayout>(R.id.ac_fl).gone()
            if (isAc) {
                requireView().findViewById<LinearLayout>(R.id.ac_indicator).gone()
            } else {
                requireView().findViewById<LinearLayout>(R.id.func_indicator).gone()
            }
            return
        } else {
            requireView().findViewById<FrameLayout>(R.id.ac_fl).show()
            vp.show()
            if (isAc) {
                requireView().findViewById<LinearLayout>(R.id.ac_indicator).show()
            } else {
                requireView().findViewById<LinearLayout>(R.id.func_indicator).show()
            }
        }
        // This must run after the show() above. When blueCmd is true, ac_fl stays hidden even
        // though there are commands.
        requireView().findViewById<FrameLayout>(R.id.ac_fl).visibility =
            if (blueCmd) View.GONE else View.VISIBLE
        //按id从小到大排列
        if (list.size > 1) {
            // This sorts the caller's list in place, so the caller also sees the new order.
            list.sortBy { it.id }
        }

        // All three grids are created every time, but only the ones that get an adapter are added
        // as pages.
        val r1 = RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, 4)
        }
        val r2 = RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, 4)
        }
        val r3 = RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, 4)
        }
        val vpList = mutableListOf<View>()
        if (list.size > 8) {
            // Pages hold four commands each, in a four-column grid, but the third page takes
            // everything from index 8 on. So 10 items split 4/4/2, and 14 items split 4/4/6, with
            // the extra two wrapping to a second row.
            val sourceList = list.slice(0..3)
            val sourceFunc = AirConditionerAdapter(R.layout.item_air, sourceList)
            sourceFunc.setOnItemClickListener { cmd ->
                checkExistCode(cmd)
            }
            r1.adapter = sourceFunc
            val sourceList2 = list.slice(4 until 8)
            val sourceFunc2 = AirConditionerAdapter(R.layout.item_air, sourceList2)
            sourceFunc2.setOnItemClickListener { cmd ->
                checkExistCode(cmd)
            }
            r2.adapter = sourceFunc2
            val sourceList3 = list.slice(8 until list.size)
            val sourceFunc3 = AirConditionerAdapter(R.layout.item_air, sourceList3)
            sourceFunc3.setOnItemClickListener { cmd ->
                checkExistCode(cmd)
            }
            r3.adapter = sourceFunc3
            vpList.add(r1)
            vpList.add(r2)
            vpList.add(r3)
        } else if (list.size > 4) {
            val sourceList = list.slice(0..3)
            val sourceFunc = AirConditionerAdapter(R.layout.item_air, sourceList)
            sourceFunc.setOnItemClickListener { cmd ->
                checkExistCode(cmd)
            }
            r1.adapter = sourceFunc
            val sourceList2 = list.slice(4 until list.size)
            val sourceFunc2 = AirConditionerAdapter(R.layout.item_air, sourceList2)
            sourceFunc2.setOnItemClickListener { cmd ->
                checkExistCode(cmd)
            }
            r2.adapter = sourceFunc2
            vpList.add(r1)
            vpList.add(r2)
        } else {
            val sourceFunc = AirConditionerAdapter(R.layout.item_air, list)
            sourceFunc.setOnItemClickListener { cmd ->
                checkExistCode(cmd)
            }
            r1.adapter = sourceFunc
            vpList.add(r1)
        }
        vp.adapter = AirViewpageAdapter(vpList)
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p: Int) {
                (if (isAc) acIndicatorImages else funcIndicatorImages).apply {
                    if (isNotEmpty()) {
                        var n = 0
                        // Only the counter n is used, so dot n follows page n, matching the order
                        // in which createIndicator adds the dots.
                        for (v in reversed()) {
                            if (n == p) {
                                (get(n) as ImageView).setImageResource(R.drawable.white_radius)
                            } else {
                                (get(n) as ImageView).setImageResource(R.drawable.gray_radius)
                            }
                            n++
                        }
                    }
                }
                if (isAc) {
                    val adapter = vp.adapter as AirViewpageAdapter
                    val count = adapter.count
                    // The right arrow shows on every page but the last. The left arrow shows on
                    // every page but the first.
                    if (p < count - 1) {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_air_right).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_air_right).visibility =
                            View.GONE
                    }
                    if (p > 0) {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_air_left).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_air_left).visibility =
                            View.GONE
                    }
                } else {
                    val adapter = vp.adapter as AirViewpageAdapter
                    val count = adapter.count
                    if (p < count - 1) {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_func_right).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_func_right).visibility =
                            View.GONE
                    }
                    if (p > 0) {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_func_left).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_func_left).visibility =
                            View.GONE
                    }
                }
            }

        })
        // This is set after the listener is attached, so a change of page here also updates the
        // dots and arrows.
        vp.currentItem = current
        if (isAc) {
            val adapter = vp.adapter as AirViewpageAdapter
            // A single page needs no arrows. Otherwise the right arrow shows and the left one is
            // hidden.
            if (adapter.count > 1) {
                requireView().findViewById<ImageView>(R.id.iv_arrow_air_right).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_arrow_air_right).visibility =
                    View.GONE
            }
            requireView().findViewById<ImageView>(R.id.iv_arrow_air_left).visibility = View.GONE
        } else {
            val adapter = vp.adapter as AirViewpageAdapter
            if (adapter.count > 1) {
                requireView().findViewById<ImageView>(R.id.iv_arrow_func_right).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_arrow_func_right).visibility =
                    View.GONE
            }
            requireView().findViewById<ImageView>(R.id.iv_arrow_func_left).visibility = View.GONE
        }

        // Each click looks up the pager again by id. ViewPager clamps an out-of-range index, so
        // clicking past either end stays on the end page.
        requireView().findViewById<ImageView>(R.id.iv_arrow_air_right).setOnClickListener {
            val vp = requireView().findViewById<ViewPager>(R.id.air_vp)
            vp.currentItem = vp.currentItem + 1
        }
        requireView().findViewById<ImageView>(R.id.iv_arrow_air_left).setOnClickListener {
            val vp = requireView().findViewById<ViewPager>(R.id.air_vp)
            vp.currentItem = vp.currentItem - 1
        }
        requireView().findViewById<ImageView>(R.id.iv_arrow_func_right).setOnClickListener {
            val vp = requireView().findViewById<ViewPager>(R.id.func_vp)
            vp.currentItem = vp.currentItem + 1
        }
        requireView().findViewById<ImageView>(R.id.iv_arrow_func_left).setOnClickListener {
            val vp = requireView().findViewById<ViewPager>(R.id.func_vp)
            vp.currentItem = vp.currentItem - 1
        }
        // This runs last, once the page count is known, so there is one dot per page.
        createIndicator(vpList, isAc)
    }


    fun createIndicator(vpList: List<View>, isAc: Boolean) {
        val images = if (isAc) acIndicatorImages else funcIndicatorImages
        val vp = requireView().findViewById<LinearLayout>(if (isAc) R.id.ac_indicator else R.id.func_indicator)
        images.clear()
        vp.removeAllViews()
        // The lists are cleared before this return. With one page there are no dots, and
        // onPageSelected skips the dot update.
        if (vpList.size < 2) return

        var n = 0
        for (v in vpList.reversed()) {
            // 首先准备好装载数据的View
            val view = ImageView(context)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            val params = LinearLayout.LayoutParams(
                    dp2px(5),
                    dp2px(5)
            )
            // Each dot is a 5dp square with a 5dp gap on its left.
            params.leftMargin = dp2px(5)
            // The first dot starts white to mark page 0, and the others start gray.
            if (n == 0) {
                view.setImageResource(R.drawable.white_radius)
            } else {
                view.setImageResource(R.drawable.gray_radius)
            }
            images.add(view)
            // 然后将准备好的View添加至ViewGroup中
            vp.addView(view, params)
            n++
        }
    }


}
