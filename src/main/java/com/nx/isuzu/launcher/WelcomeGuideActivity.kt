/*
 * Shows a fullscreen, swipeable guide made of four inflated layouts, then sends the user to login.
 * initData first initializes the third-party SDKs. It then inflates each layout in pics into
 * views, in order, and hands that list to GuideViewPagerAdapter on vp_guide. PageChangeListener
 * switches between the skip and go_app buttons depending on whether the last page is shown. Both
 * buttons open LoginActivity and close this screen.
 */
package com.nx.isuzu.launcher

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import com.nx.isuzu.R
import com.nx.isuzu.activity.LoginActivity
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.ThirdSdkHelper
import com.nx.kv.commonextensions.click
import kotlinx.android.synthetic.main.activity_welcome_guide.*
import org.jetbrains.anko.startActivity

class WelcomeGuideActivity : BaseActivity() {
    /**
     * Each entry is the root view inflated from pics at the same index, so list position equals
     * page position.
     */
    private var views: MutableList<View> = mutableListOf()

    private var dots: Array<ImageView?>? = null

    private var currentIndex: Int = 0


    private var adapter: GuideViewPagerAdapter? = null

    /**
     * The order of pics is the page order; its size marks the last page for PageChangeListener and
     * the bounds in setCurView.
     */
    companion object {
        // 引导图片资源
        private val pics = intArrayOf(
            R.layout.guide_view1,
            R.layout.guide_view2, R.layout.guide_view3,
            R.layout.guide_view4
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_welcome_guide
    }

    override fun initData(savedInstanceState: Bundle?) {
        /**
         * 同意隐私协议后 初始化ThirdSdk
         */
        ThirdSdkHelper.initSdkAfterPrivacy()

        /**
         * 初始化引导页视图列表
         */
        for (i in 0 until pics.size) {
            // Inflated with no parent, so the adapter can attach each page itself.
            val inflate =  LayoutInflater.from(this).inflate(pics[i], null)

            views.add(inflate)
        }

        // go_app and skip lead to the same place; they differ only in when each is visible.
        go_app.click {
            startActivity<LoginActivity>()
            finish()
        }

        skip.click {
            startActivity<LoginActivity>()
            finish()
        }


        // 初始化Adapter
        adapter = GuideViewPagerAdapter(views)

        // The adapter is set only after every page has been inflated into views.
        vp_guide.adapter = this.adapter
        // 绑定回调
        vp_guide.addOnPageChangeListener(PageChangeListener())
    }

    override fun getNetData() {


    }

    override fun bindEvent() {
    }

    /**
     * The no-title feature and fullscreen flags are set before super.onCreate, ahead of any
     * content being set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
            android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
    }

    override fun dataObserver() {

    }

    /**
     * 初始化小圆点
     */
    private fun initDots() {

    }

    /**
     * 设置当前的引导页
     */
    private fun setCurView(position: Int) {
        // Positions outside 0 until pics.size are ignored; with four pics, valid values are 0 to
        // 3.
        if (position < 0 || position >= pics.size) {
            return
        }
    }

    /**
     * 设置当前引导页的小圆点
     */
    private fun setCurDot(positon: Int) {
    }

    /**
     * ViewPager的addOnPageChangeListener的监听回调
     */
    private inner class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        /**
         * With four pics, position 3 hides skip and shows go_app. Positions 0 to 2 show skip and
         * hide go_app, which also covers swiping back from the last page.
         */
        override fun onPageSelected(position: Int) {
            if(position == pics.size-1) {
                skip.visibility = View.GONE
                go_app.visibility = View.VISIBLE
            }else {
                skip.visibility = View.VISIBLE
                go_app.visibility = View.GONE
            }
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }


}
