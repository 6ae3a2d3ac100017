/*
 * Base activity that adds each instance to AppManager in onCreate and calls AppManager's
 * finishActivity for it in onDestroy. Because isSwipe returns true, it also drives SwipeBackHelper
 * through its onCreate, onPostCreate and onDestroy hooks. It shares helpers with subclasses: an
 * empty view for retry and loading states, and one tip dialog that is created on first use and
 * reused afterwards. Subclasses must implement getNetData.
 */
package com.nx.kv.muserinfo.base

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View

import com.jude.swipbackhelper.SwipeBackHelper
import com.jude.swipbackhelper.SwipeListener
import com.nx.kv.cc.qmui.widget.QMUIEmptyView
import com.nx.kv.cc.qmui.widget.QMUITopBar
import com.nx.kv.cc.qmui.widget.dialog.QMUITipDialog
import com.nx.kv.cc.widget.DialogUtil
import com.nx.kv.commonutils.AppManager
import com.nx.kv.projectstructureutils.base.structure.XActivity

abstract class BaseActivity : XActivity() {

    private var emptyView: QMUIEmptyView? = null
    protected var topBar: QMUITopBar? = null
    var dialog: QMUITipDialog? = null

    abstract fun getNetData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with finishActivity in onDestroy.
        AppManager.getAppManager().addActivity(this)
        if (isSwipe) {
            initSwipeBackHelper()
        }
    }

    private fun initSwipeBackHelper() {
        SwipeBackHelper.onCreate(this)
        // With edge percent 0.1, a swipe must start within the left 10% of the screen.
        SwipeBackHelper.getCurrentPage(this)
            .setSwipeBackEnable(true) //设置是否可滑动
            .setSwipeSensitivity(0.5f) //对横向滑动手势的敏感程度。0为迟钝 1为敏感
            .setSwipeRelateEnable(true) //是否与下一级activity联动
            .setSwipeEdgePercent(0.1f) //可滑动的范围。百分比。0.2表示为左边20%的屏幕
            .setSwipeRelateOffset(300) //activity联动时的偏移量
            .addListener(object : SwipeListener {
                override fun onScroll(percent: Float, px: Int) {

                }

                override fun onEdgeTouch() {

                }

                override fun onScrollToClose() {

                }
            })
    }


    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog closes while the activity's window still
        // exists.
        dialog?.dismiss()
        super.onDestroy()
        if (isSwipe) {
            SwipeBackHelper.onDestroy(this)
        }
        AppManager.getAppManager().finishActivity(this)
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return super.onCreateView(name, context, attrs)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (isSwipe) {
            SwipeBackHelper.onPostCreate(this)
        }
    }

    protected fun isShowBack(): Boolean {
        return true
    }

    /**
     * Constant true, so every isSwipe branch runs.
     */
    val isSwipe: Boolean
        get() = true

    override fun initTopBar() {}
    override fun setRetryView() {
        // Does nothing while emptyView is null.
        if (null != emptyView) {
            emptyView!!.show()
        }
    }

    override fun hideRetryView() {
        if (null != emptyView) {
            emptyView!!.hide()
        }
    }

    fun hideLoading() {
        if (null != emptyView) {
            emptyView!!.hide()
        }
    }

    override fun showDialog(title: String) {
        // Built only once, with the first title; later calls show the same dialog, so a different
        // title passed later is not applied.
        if (dialog == null) {
            dialog = DialogUtil.showDialog(context, title)
            dialog!!.show()
        } else {
            dialog!!.show()
        }
    }

    override fun hideDialog() {
        // Only dismisses; the instance is kept for showDialog to reuse.
        if (dialog != null) dialog!!.dismiss()
    }

}
