/*
 * Activity base that adds AppManager registration, swipe-back handling and a reusable tip dialog
 * on top of XActivity. onCreate registers the activity after XActivity's setup has run. onDestroy
 * dismisses the dialog, releases SwipeBackHelper and removes the activity from AppManager. Retry
 * and loading calls forward to an optional empty view.
 */
package com.nx.kv.remote.base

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
    var dialog: QMUITipDialog? = null
    protected var topBar: QMUITopBar? = null

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return super.onCreateView(name, context, attrs)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getAppManager().addActivity(this)
        // isSwipe always returns true here, so every subclass gets the swipe-back helper;
        // onPostCreate and onDestroy check the same flag to keep the helper's three calls paired.
        if (isSwipe) {
            initSwipeBackHelper()
        }
    }

    private fun initSwipeBackHelper() {
        SwipeBackHelper.onCreate(this)
        // Enables swipe-back for this page with sensitivity 0.5, edge percent 0.1 and related-page
        // offset 300; the listener's callbacks take no action.
        SwipeBackHelper.getCurrentPage(this)
                .setSwipeBackEnable(true)
                .setSwipeSensitivity(0.5f)
                .setSwipeRelateEnable(true)
                .setSwipeEdgePercent(0.1f)
                .setSwipeRelateOffset(300)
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
        // The dialog is dismissed before super.onDestroy so it does not outlive the activity's
        // window.
        dialog?.dismiss()
        super.onDestroy()
        if (isSwipe) {
            SwipeBackHelper.onDestroy(this)
        }
        AppManager.getAppManager().finishActivity(this)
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

    abstract fun getNetData()
    val isSwipe: Boolean
        get() = true

    override fun initTopBar() {
    }

    /**
     * These calls go through a null-safe emptyView, so while it is null the retry and loading
     * calls do nothing.
     */
    override fun setRetryView() {
        emptyView?.show()
    }

    override fun hideRetryView() {
        emptyView?.hide()
    }

    fun hideLoading() {
        emptyView?.hide()
    }

    override fun showDialog(title: String) {
        // The dialog is created once with the first title; later calls show that same instance
        // again, so a different title is not applied.
        if (dialog == null) {
            dialog = DialogUtil.showDialog(context, title)
            dialog!!.show()
        } else {
            dialog!!.show()
        }
    }

    override fun hideDialog() {
        dialog?.dismiss()
    }


}
