/*
 * Base class for the app's activities, run on top of XActivity. Coroutines launched from any
 * subclass run on the main thread and are cancelled when the activity is destroyed. onCreate
 * registers the activity with AppManager and calls the subclass's getNetData. The status bar
 * appearance is re-applied at creation, on resume and whenever the window regains focus. The class
 * also holds the loading dialog and empty view, and it offers shared dialogs for phoning a number,
 * real-name verification and setting a safety code.
 */
package com.nx.isuzu.base

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import com.blankj.rxbus.RxBus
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
import com.nx.kv.projectstructureutils.base.structure.XActivity
import io.reactivex.functions.Consumer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 基础Activity
 */
abstract class BaseActivity : XActivity(), CoroutineScope, StatusBarAppearanceOwner {

    //协程Job
    private val job = SupervisorJob()
    /**
     * Coroutines run on the main thread by default. SupervisorJob keeps one failing child from
     * cancelling its siblings, and cancelling the job in onDestroy stops every coroutine that is
     * still running.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /*加载的Dialog*/
    var dialog: QMUITipDialog? = null
    /*空布局*/
    private var emptyView: QMUIEmptyView? = null
    /*标题栏*/
    var topBar: QMUITopBar? = null
    /*页面统计ID*/
    private var statisticsId: String? = null

    protected fun setStatisticsId(id: String) {
        this.statisticsId = id
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return super.onCreateView(name, context, attrs)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The appearance is applied once before super.onCreate and again at the end, so the
        // helper's settings are the last ones made during creation.
        keepStatusBarDarkMode()
        super.onCreate(savedInstanceState)
        AppManager.getAppManager().addActivity(this)
        if (isSwipe()) initSwipeBackHelper()
        getNetData()
        keepStatusBarDarkMode()
    }

    /**
     * This sets a white status bar colour and then re-applies the helper, so the icon appearance
     * stays consistent with the new background.
     */
    protected fun applyLightPageStatusBar() {
        window.statusBarColor = Color.WHITE
        keepStatusBarDarkMode()
    }

    protected fun keepStatusBarDarkMode() {
        // The activity is passed both as the target and as the StatusBarAppearanceOwner that the
        // helper consults.
        StatusBarAppearanceHelper.apply(this, this)
    }

    /**
     * This is the owner answer that the activity reports to StatusBarAppearanceHelper.
     */
    override fun useLightStatusBarIcons(): Boolean = true

    private fun isSwipe(): Boolean = false

    private fun initSwipeBackHelper() {
        SwipeBackHelper.onCreate(this)
        SwipeBackHelper.getCurrentPage(this)
                .setSwipeBackEnable(true) // 设置是否可滑动
                .setSwipeSensitivity(0.5f) // 对横向滑动手势的敏感程度。0为迟钝 1为敏感
                .setSwipeRelateEnable(true) // 是否与下一级activity联动(微信效果)
                .setSwipeEdgePercent(0.1f) // 可滑动的范围。百分比。1表示整个屏幕
                .setSwipeRelateOffset(300) // 向左滑动的时候，上级activity能联动的偏移量。偏移量越大，联动时上级activity越靠前
                .addListener(object : SwipeListener {
                    override fun onScroll(percent: Float, px: Int) {}
                    override fun onEdgeTouch() {}
                    override fun onScrollToClose() {}
                })
    }

    /**
     * 初始化topbar
     */
    override fun initTopBar() {
        //判断是否有标题栏，有就显示
        topBar = findViewById(R.id.qm_topbar)
        // The empty view stays null when the layout has no emptyView, and then setRetryView,
        // hideRetryView and hideLoading do nothing.
        emptyView = findViewById(R.id.emptyView)
        // The back button is added only when the layout has a qm_topbar. A click closes this
        // activity through AppManager instead of calling finish directly.
        if (topBar != null && isShowBack()) {
            topBar?.addLeftImageButton(R.mipmap.arrow_back, R.id.qmui_topbar_item_left_back)?.setOnClickListener {
                AppManager.getAppManager().finishActivity(this)
            }
        }

    }

    /**
     * 是否需要显示返回按钮
     */
    protected fun isShowBack(): Boolean {
        return true
    }

    override fun onDestroy() {
        // The loading dialog is dismissed before the activity's window goes away so it is not left
        // attached.
        dialog?.dismiss()
        super.onDestroy()
        if (isSwipe()) SwipeBackHelper.onDestroy(this)
        // This is the counterpart of addActivity in onCreate.
        AppManager.getAppManager().finishActivity(this)
        // This drops the RxBus subscriptions that were registered with this activity as
        // subscriber.
        RxBus.getDefault().unregister(this) //注销所有
        job.cancel()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (isSwipe())
            SwipeBackHelper.onPostCreate(this)
    }

    /**
     * 网络申请方法
     */
    abstract fun getNetData()

    override fun setRetryView() {
        emptyView?.show()
    }

    override fun hideRetryView() {
        emptyView?.hide()
    }

    /**
     * 重写这个方法，给自己的Dialog加loading
     */
    override fun showDialog(title: String) {
        // Any loading dialog already showing is dismissed before a new one is created, so only one
        // is referenced at a time.
        if (dialog != null)
            dialog?.dismiss()
        dialog = DialogUtil.showDialog(context, title)
    }

    /**
     * 隐藏loading
     */
    override fun hideDialog() {
        if (dialog != null) {
            // The reference is cleared after dismissing, so the next showDialog builds a fresh
            // dialog.
            dialog?.dismiss()
            dialog = null
        }
    }

    fun hideLoading() {
        emptyView?.hide()
    }

    override fun hideProgress() {
    }

    override fun onResume() {
        super.onResume()
        keepStatusBarDarkMode()
        statisticsId?.let { }
    }

    override fun onPause() {
        super.onPause()
        statisticsId?.let { }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus comes back to the window, for example when a dialog closes, so the appearance is
        // restored then.
        if (hasFocus) {
            keepStatusBarDarkMode()
        }
    }


    /**
     * 显示拨号弹出框
     */
    fun showCallDialog(titleMessage: String, phone: String) {
        // The number is shown as the dialog message. Pressing confirm asks for CALL_PHONE at
        // runtime before any call is placed.
        showCommonAlertDialog(
            title = titleMessage,
            message = phone,
            onConfirm = {
                rxPermissions
                    .request(Manifest.permission.CALL_PHONE)
                    .subscribe(Consumer { b ->
                        if (b == true) {
                            // ACTION_CALL dials straight away without opening the dialer, which is
                            // why the permission must be granted first.
                            val intent = Intent()
                            intent.action = Intent.ACTION_CALL
                            intent.data = Uri.parse("tel:$phone")
                            startActivity(intent)
                        } else {
                            // If the permission is refused, a toast is shown and no call is made.
                            L.showShort("亲，同意了权限才能更好的使用软件哦")
                        }
                    })
            }
        )
    }


    /**
     * 实名认证
     */
    fun realName(result: () -> Unit) {
        //判断绑定的车辆
        if (DataManager.defaultCarInfoBean?.realNameStatus != null && DataManager.defaultCarInfoBean?.realNameStatus == 1) {//已实名认证
            // Only realNameStatus 1 counts as verified. A null car, a null status or any other
            // value such as 0 goes to the else branch instead.
            result()
        } else {//线上实名认证
            // This global switch chooses between the online verification dialog and the offline
            // notice.
            if (FirstFragment.realnameSwitch) {
                // The iccid becomes an empty string when there is no default car. vin is not
                // passed here, so its default is read from DataManager.
                realNameDialog(DataManager.defaultCarInfoBean?.iccid ?: "")
            } else {//线下实名认证未开通弹窗
                RealnameHelper.showOfflineDialog(context)
            }
        }
    }

    //线上实名制Dialog
    fun realNameDialog(iccid: String? = "", vin: String? = DataManager.defaultCarInfoBean?.vin, listener: DialogInterface.OnClickListener? = null) {
        // The variable is declared first so the cancel lambda can refer to the dialog it is being
        // built into.
        var alertDialog: CommonAlertDialog? = null
        alertDialog = CommonAlertDialog.Builder(context)
            .setMessage("为了方便您的车联网功能使用，请完成实名认证，您的信息我们将全程保密")
            .setCancelText("取消")
            .setConfirmText("去认证")
            .setOnCancelClickListener {
                // The caller's optional listener receives BUTTON_NEGATIVE. Nothing is sent to it
                // when the user confirms.
                listener?.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE)
            }
            .setOnConfirmClickListener {
                // WebActivity is opened with the verification page in "src" and vin and iccid
                // appended as query values, with null becoming empty. "flag" is set to "appeal".
                AnkoInternals.internalStartActivity(
                    this@BaseActivity,
                    WebActivity::class.java,
                    arrayOf(
                        "src" to "https://realcert.example:20501/realcert/index.html#/desktop?brand=99&vin=${vin.orEmpty()}&iccid=${iccid.orEmpty()}",
                        "flag" to "appeal"
                    )
                )

            }
            .build()
        alertDialog.show()
    }

    fun showCommonAlertDialog(
        title: String? = null,
        message: String? = null,
        cancelText: String? = "取消",
        confirmText: String = "确定",
        showCancelButton: Boolean = true,
        dismissOnMaskTap: Boolean = false,
        onCancel: (() -> Unit)? = null,
        onConfirm: (() -> Unit)? = null
    ) {
        // A null cancelText falls back to "取消", so callers can pass null and still get the default
        // label.
        CommonDialogHelper.show(
            this,
            title,
            message,
            cancelText ?: "取消",
            confirmText,
            showCancelButton,
            dismissOnMaskTap,
            onCancel,
            onConfirm
        )
    }

    fun showSetSafeCodeDialog(onCancel: (() -> Unit)? = null, onConfirm: () -> Unit) {
        // This uses the default title, button texts and cancel button, and the dialog is not
        // dismissed by tapping the mask.
        showCommonAlertDialog(message = "为了你的车辆安全，请先设置安全码", onCancel = onCancel, onConfirm = onConfirm)
    }

}
