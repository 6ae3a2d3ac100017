/*
 * Serves as an abstract base activity for screens built around a list, tying the top bar, empty
 * view, tip dialog, status bar appearance and AppManager registration into the activity lifecycle.
 * onCreate calls the subclass hooks initRecyclerView and then getNetData. initAdapter wraps a
 * RecyclerView in a BaseRecyclerView whose listener calls getNetData again, and stores it in view
 * so hideDialog can clear its progress too. Status bar appearance is reapplied on create, resume
 * and window focus gain.
 */
package com.nx.isuzu.base

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import com.jude.swipbackhelper.SwipeBackHelper
import com.jude.swipbackhelper.SwipeListener
import com.nx.isuzu.R
import com.nx.isuzu.utils.StatusBarAppearanceHelper
import com.nx.isuzu.utils.StatusBarAppearanceOwner
import com.nx.isuzu.widget.CommonDialogHelper
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.widget.QMUIEmptyView
import com.nx.kv.cc.qmui.widget.QMUITopBar
import com.nx.kv.cc.qmui.widget.dialog.QMUITipDialog
import com.nx.kv.cc.widget.DialogUtil
import com.nx.kv.commonutils.AppManager
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import com.nx.kv.projectstructureutils.base.structure.IRecyclerView
import com.nx.kv.projectstructureutils.base.structure.XActivity

abstract class BaseNSRecyclerActivity : XActivity(), StatusBarAppearanceOwner {

    private var mNextRequestPage: Int = 0
    private val pageSize: Int = 10
    private var refresh = true
    /**
     * Found in initTopBar from R.id.qm_topbar; it stays null on layouts without that id, so uses
     * here are null-checked.
     */
    var topBar: QMUITopBar? = null
    /**
     * Found in initTopBar; setRetryView, hideRetryView and hideLoading each check it for null, so
     * layouts without the empty view still work.
     */
    private var emptyView: QMUIEmptyView? = null
    /**
     * Created lazily by showDialog and then reused; onDestroy dismisses it.
     */
    var dialog: QMUITipDialog? = null
    /**
     * Holds the BaseRecyclerView from the latest initAdapter call; a second call replaces it.
     */
    var view: IRecyclerView? = null
    private var statisticsId: String? = null

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {

        return super.onCreateView(name, context, attrs)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called both before super.onCreate and at the end of onCreate, so the appearance is
        // applied before and after the base class and subclass set up their views.
        keepStatusBarDarkMode()
        super.onCreate(savedInstanceState)
        // Registers with AppManager; onDestroy and the top bar back button both go through
        // AppManager.finishActivity for this activity.
        AppManager.getAppManager()!!.addActivity(this)
        if (isSwipe()) {
            initSwipeBackHelper()
        }
        // The list is set up before getNetData starts loading data into it.
        initRecyclerView()
        getNetData()
        keepStatusBarDarkMode()
    }

    private fun isSwipe(): Boolean {
        return false
    }

    private fun isShowBack(): Boolean {
        return true
    }

    /**
     * SwipeBackHelper.onCreate must come before getCurrentPage; onPostCreate and onDestroy call
     * the matching SwipeBackHelper steps under the same isSwipe check.
     */
    private fun initSwipeBackHelper() {
        SwipeBackHelper.onCreate(this)
        SwipeBackHelper.getCurrentPage(this)!!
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

    abstract fun initRecyclerView()

    abstract fun getNetData()

    /**
     * Hides the empty view at start; the back button closes through AppManager, matching the
     * registration in onCreate.
     */
    override fun initTopBar() {
        topBar = findViewById(R.id.qm_topbar)
        emptyView = findViewById(R.id.layout_no_net_view)
        hideRetryView()
        if (topBar != null) {
            if (isShowBack()) {
                topBar!!.addLeftImageButton(R.mipmap.arrow_back, R.id.qmui_topbar_item_left_back)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            AppManager.getAppManager()!!.finishActivity(this@BaseNSRecyclerActivity)
                        }
                    })
            }

        }
    }

    override fun onDestroy() {
        // Dismissed before the base class tears down, so the tip dialog does not outlive the
        // activity.
        dialog?.dismiss()
        super.onDestroy()
        if (isSwipe()) {
            SwipeBackHelper.onDestroy(this)
        }
        AppManager.getAppManager()!!.finishActivity(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (isSwipe()) {
            SwipeBackHelper.onPostCreate(this)
        }
    }

    override fun hideProgress() {
    }

    /**
     * The empty view doubles as the retry view: shown here, hidden by hideRetryView and
     * hideLoading alike.
     */
    override fun setRetryView() {
        if (emptyView != null) {
            emptyView!!.show()
        }
    }

    override fun hideRetryView() {
        if (emptyView != null) {
            emptyView!!.hide()
        }
    }

    fun hideLoading() {
        if (emptyView != null) {

            emptyView!!.hide()
        }
    }

    override fun showDialog(title: String) {
        if (dialog == null) {
            dialog =
                DialogUtil.showDialog(
                    context,
                    title
                )
            dialog!!.show()
        } else {
            // Later calls keep the first dialog and only change its title.
            dialog!!.setTitle(title)
            dialog!!.show()
        }
    }

    /**
     * Ends both indicators at once: the tip dialog and the progress state of the stored
     * BaseRecyclerView.
     */
    override fun hideDialog() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        if (view != null) {
            view!!.hideProgress()
        }
    }

    /**
     * Returns whatever BaseRecyclerView.initAdapter returns; isNeedMore and type pass through
     * unchanged, and this activity is handed over as the host.
     */
    fun <T> initAdapter(
        recyclerView: RecyclerView,
        recyclerAdapter: BaseQuickAdapter<T, BaseViewHolder>,
        mSwipeRefreshLayout: SwipeRefreshLayout?,
        isNeedMore: Boolean,
        type: Int
    ): BaseRecyclerView<T> {
        val view = BaseRecyclerView<T>()
        // The listener lets the BaseRecyclerView ask for data again, which reruns getNetData.
        view.setListener(object : Listener {
            override fun getData() {
                getNetData()
            }
        })
        this.view = view
        return view.initAdapter(
            recyclerView,
            recyclerAdapter,
            mSwipeRefreshLayout,
            isNeedMore,
            type,
            this
        )

    }

    override fun onPause() {
        super.onPause()
        if (statisticsId != null) {
        }
    }

    override fun onResume() {
        super.onResume()
        keepStatusBarDarkMode()
        if (statisticsId != null) {
        }
    }


    protected fun setStatisticsId(id: String) {
        statisticsId = id

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied only when focus is gained, not when it is lost.
        if (hasFocus) {
            keepStatusBarDarkMode()
        }
    }

    protected fun keepStatusBarDarkMode() {
        // This activity is both the target and the StatusBarAppearanceOwner, so
        // useLightStatusBarIcons decides the icon style.
        StatusBarAppearanceHelper.apply(this, this)
    }

    override fun useLightStatusBarIcons(): Boolean = true

    /**
     * Shows the number as the message; on confirm it requests CALL_PHONE and dials only if
     * granted, otherwise it shows a short toast.
     */
    fun showCallDialog(titleMessage: String, phone: String) {
        showCommonAlertDialog(
            title = titleMessage,
            message = phone,
            onConfirm = {
                val rxPermissions = getRxPermissions()
                rxPermissions.request(Manifest.permission.CALL_PHONE)
                    .subscribe { b ->
                        if (b == true) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_CALL
                            // ACTION_CALL places the call directly rather than opening the dialer,
                            // which is why the CALL_PHONE permission is requested first.
                            intent.data = Uri.parse("tel:$phone")
                            startActivity(intent)
                        } else {
                            L.showShort("亲，同意了权限才能更好的使用软件哦")
                        }
                    }
            }
        )
    }

    /**
     * 通用双按钮提示弹窗。
     */
    fun showCommonAlertDialog(
        title: String? = null,
        message: String? = null,
        cancelText: String = "取消",
        confirmText: String = "确定",
        showCancelButton: Boolean = true,
        dismissOnMaskTap: Boolean = false,
        onCancel: (() -> Unit)? = null,
        onConfirm: (() -> Unit)? = null
    ) {
        // Passes every option straight to CommonDialogHelper with this activity as host; both
        // callbacks default to null.
        CommonDialogHelper.show(
            this,
            title,
            message,
            cancelText,
            confirmText,
            showCancelButton,
            dismissOnMaskTap,
            onCancel,
            onConfirm
        )
    }
}
