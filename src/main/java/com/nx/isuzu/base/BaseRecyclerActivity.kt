/*
 * Serves as the base Activity for list screens. onCreate applies the status bar appearance and
 * registers the activity with AppManager, then runs the subclass hooks initRecyclerView and
 * getNetData in that order. initAdapter wraps the list in a BaseRecyclerView whose listener calls
 * getNetData again, and keeps it in view so that hideDialog can stop its progress. initTopBar
 * finds the top bar and empty-state views, which setRetryView and hideRetryView then switch. The
 * class also offers shared dialogs: a reused tip dialog, a confirmed phone call behind the
 * CALL_PHONE permission, and a real-name check.
 */
package com.nx.isuzu.base

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

import com.jude.swipbackhelper.SwipeBackHelper
import com.jude.swipbackhelper.SwipeListener
import com.nx.isuzu.R
import com.nx.isuzu.activity.WebActivity
import com.nx.isuzu.fragment.main.FirstFragment
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.RealnameHelper
import com.nx.isuzu.utils.StatusBarAppearanceHelper
import com.nx.isuzu.utils.StatusBarAppearanceOwner
import com.nx.isuzu.widget.CommonAlertDialog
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

import org.jetbrains.anko.internals.AnkoInternals

/**
 * 带列表的基类Activity
 */
abstract class BaseRecyclerActivity : XActivity(),StatusBarAppearanceOwner {
    /**
     * Optional container in the layout; when it exists, setRetryView shows it instead of
     * emptyView.
     */
    private var customEmptyStateView: View? = null
    var topBar: QMUITopBar? = null
    /**
     * Created on the first showDialog call and reused afterwards; dismissed in hideDialog and
     * onDestroy.
     */
    var dialog: QMUITipDialog? = null
    private var emptyView: QMUIEmptyView? = null
    private var statisticsId: String? = null
    /**
     * Set by the latest initAdapter call, so only the most recent list's progress is hidden by
     * hideDialog.
     */
    var view: IRecyclerView? = null
    protected fun setStatisticsId(id: String) {
        statisticsId = id
    }
    /**
     * Read by StatusBarAppearanceHelper, because keepStatusBarDarkMode passes this activity as the
     * owner.
     */
    override fun useLightStatusBarIcons(): Boolean {
        return true
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return super.onCreateView(name, context, attrs)
    }

    /**
     * The appearance is applied before super.onCreate and again after the subclass hooks, so it
     * holds whatever those steps change. initRecyclerView runs before getNetData so the adapter
     * exists for the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        keepStatusBarDarkMode()
        super.onCreate(savedInstanceState)
        AppManager.getAppManager().addActivity(this)
        // isSwipe is private and returns false, so this setup and its onPostCreate and onDestroy
        // counterparts never run.
        if (isSwipe()) {
            initSwipeBackHelper()
        }
        initRecyclerView()
        getNetData()
        keepStatusBarDarkMode()
    }

    /**
     * Sets a white status bar background, then re-applies the helper so the icon style matches the
     * owner settings.
     */
    protected fun applyLightPageStatusBar() {
        window.statusBarColor = Color.WHITE
        keepStatusBarDarkMode()
    }

    protected fun keepStatusBarDarkMode() {
        StatusBarAppearanceHelper.apply(this, this)
    }

    /**
     * Swipe-back settings: sensitivity 0.5, edge percent 0.1, and a related-page offset of 300.
     * The listener callbacks do nothing.
     */
    private fun initSwipeBackHelper() {
        val activity = this
        SwipeBackHelper.onCreate(activity)
        SwipeBackHelper.getCurrentPage(activity)
                .setSwipeBackEnable(true)
                .setSwipeSensitivity(0.5f)
                .setSwipeRelateEnable(true)
                .setSwipeEdgePercent(0.1f)
                .setSwipeRelateOffset(300).addListener(object : SwipeListener {
                    override fun onScrollToClose() {}
                    override fun onEdgeTouch() {}
                    override fun onScroll(percent: Float, px: Int) {}
                })
    }


    /**
     * Any of these views may be absent from a layout, so every later use is null-safe.
     * hideRetryView makes the empty state start hidden.
     */
    override fun initTopBar() {
        topBar = findViewById(R.id.qm_topbar)
        emptyView = findViewById(R.id.emptyView)
        customEmptyStateView = findViewById(R.id.empty_state_container)
        hideRetryView()
        if (topBar != null && isShowBack()) {
            val topBarbutton = topBar
                    ?.addLeftImageButton(R.mipmap.arrow_back, R.id.qmui_topbar_item_left_back)
            // The back button finishes through AppManager, which keeps its list in step with the
            // addActivity call in onCreate.
            topBarbutton?.setOnClickListener { view: View? -> AppManager.getAppManager().finishActivity(this) }
        }
    }

    /**
     * Not open, so subclasses cannot override it and the back button is always added when a top
     * bar exists.
     */
    protected fun isShowBack(): Boolean {
        return true
    }


    /**
     * The tip dialog is dismissed before super.onDestroy, while its window is still attached. The
     * activity is then removed from AppManager.
     */
    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
        if (isSwipe()) {
            SwipeBackHelper.onDestroy(this)
        }
        AppManager.getAppManager().finishActivity(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (isSwipe()) {
            SwipeBackHelper.onPostCreate(this)
        }
    }

    /**
     * Uses the custom container when one exists and hides the library empty view so the two never
     * show together. Otherwise it falls back to emptyView.
     */
    override fun setRetryView() {
        if (customEmptyStateView != null) {
            customEmptyStateView?.visibility = View.VISIBLE
            emptyView?.hide()
        } else {
            emptyView?.show()
        }
    }

    override fun hideRetryView() {
        customEmptyStateView?.visibility = View.GONE
        emptyView?.hide()
    }

    /**
     * 提示对话框
     */
    override fun showDialog(title: String) {
        // The first call creates the dialog with the title. Later calls only retitle and re-show
        // the same instance.
        if (dialog == null) {
            dialog = DialogUtil.showDialog(context, title)
            dialog?.show()
        } else {
            dialog?.setTitle(title)
            dialog?.show()
        }
    }

    /***
     * 取消提示
     */
    override fun hideDialog() {
        // Also ends the list's progress indicator, so one call clears both kinds of loading
        // display.
        if (dialog != null) {
            dialog!!.dismiss()
        }
        if (view != null) {
            (view as IRecyclerView).hideProgress()
        }
    }

    override fun hideProgress() {}

    abstract fun getNetData()

    abstract fun initRecyclerView()

    /***
     * 初始化recyclerview 适配器
     * @param recyclerView                             recyclerview
     * @param <T>                                     泛型
     * @return
    </T> */
    fun <T> initAdapter(
            recyclerView: RecyclerView, recyclerAdapter: BaseQuickAdapter<T, BaseViewHolder>, mSwipeRefreshLayout: SwipeRefreshLayout?, isNeedMore: Boolean, type: Int): BaseRecyclerView<T> {
        // The listener sends every data request from BaseRecyclerView, such as refresh or
        // load-more, back to this activity's getNetData. The type and isNeedMore values pass
        // through unchanged.
        val recyclerView1: BaseRecyclerView<T> = BaseRecyclerView<T>()
        recyclerView1.setListener(object : Listener {
            override fun getData() {
                this@BaseRecyclerActivity.getNetData()
            }

        })
        view = recyclerView1
        return recyclerView1.initAdapter(recyclerView, recyclerAdapter, mSwipeRefreshLayout, isNeedMore, type, this)
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onResume() {
        super.onResume()
        keepStatusBarDarkMode()

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            keepStatusBarDarkMode()
        }
    }

    /**
     * 确认后申请拨号权限并拨打电话
     */
    fun showCallDialog(titleMessage: String, phone: String) {
        // The phone number is shown as the dialog message. The permission request starts only
        // after the user confirms.
        showCommonAlertDialog(titleMessage, phone, onConfirm = {
            rxPermissions.request("android.permission.CALL_PHONE")
                    .subscribe { granted ->
                        if (granted == true) {
                            // When permission is granted, ACTION_CALL with a tel: URI dials
                            // immediately. When it is refused, only a short toast is shown.
                            val intent = Intent()
                            intent.action = Intent.ACTION_CALL
                            intent.data = Uri.parse("tel:$phone")
                            startActivity(intent)
                        } else {
                            L.showShort("\u4eb2\uff0c\u540c\u610f\u4e86\u6743\u9650\u624d\u80fd\u66f4\u597d\u7684\u4f7f\u7528\u8f6f\u4ef6\u54e6")
                        }
                    }
        })
    }

    /**
     * 已实名时执行result，否则引导实名认证
     */
    fun realName(result: () -> Unit) {
        // Runs result only when the default car's status text equals the fixed value. A null car
        // info or status fails the check. FirstFragment.realnameSwitch then chooses between the
        // certification dialog and the offline dialog.
        if ("\u5df2\u5b9e\u540d" != DataManager.defaultCarInfoBean?.realNameStatusStr) {
            if (FirstFragment.realnameSwitch) {
                realNameDialog()
            } else {
                RealnameHelper.showOfflineDialog(context)
            }
        } else {
            result()
        }
    }

    fun realNameDialog() {
        CommonAlertDialog.Builder(context)
                .setMessage("\u4e3a\u4e86\u65b9\u4fbf\u60a8\u7684\u8f66\u8054\u7f51\u529f\u80fd\u4f7f\u7528\uff0c\u8bf7\u5b8c\u6210\u5b9e\u540d\u8ba4\u8bc1\uff0c\u60a8\u7684\u4fe1\u606f\u6211\u4eec\u5c06\u5168\u7a0b\u4fdd\u5bc6")
                .setCancelText("\u53d6\u6d88").setConfirmText("\u53bb\u8ba4\u8bc1")
                .setOnConfirmClickListener {
                    // The vin and iccid are URL-encoded, and orEmpty turns missing values into
                    // empty parameters. WebActivity receives this address as the src extra
                    // together with a flag extra.
                    val src = "https://realname.example:20501/realcert/index.html#/desktop?brand=99&" +
                            "vin=" + Uri.encode(DataManager.defaultCarInfoBean?.vin.orEmpty()) +
                            "&iccid=" + Uri.encode(DataManager.defaultCarInfoBean?.iccid.orEmpty())
                    AnkoInternals.internalStartActivity(this, WebActivity::class.java,
                            arrayOf("src" to src, "flag" to "appeal"))
                }.build().show()
    }

    /**
     * The defaults give a cancellable dialog that ignores taps outside it. All arguments go
     * unchanged to CommonDialogHelper.
     */
    fun showCommonAlertDialog(
            title: String? = null,
            message: String? = null,
            cancelText: String = "\u53d6\u6d88",
            confirmText: String = "\u786e\u5b9a",
            showCancelButton: Boolean = true,
            dismissOnMaskTap: Boolean = false,
            onCancel: (() -> Unit)? = null,
            onConfirm: (() -> Unit)? = null) {
        CommonDialogHelper.show(this, title, message, cancelText, confirmText, showCancelButton, dismissOnMaskTap, onCancel, onConfirm)
    }

    /**
     * Fixed to false, which disables every swipe-back branch in this class.
     */
    private fun isSwipe(): Boolean {
        return false
    }
}
