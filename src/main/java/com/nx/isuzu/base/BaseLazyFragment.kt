/*
 * Provides a base for lazily loaded fragments. It ties a main-thread coroutine scope to the
 * fragment's lifetime, links list screens to the subclass's loader, and offers progress, alert,
 * phone-call and real-name dialogs. After the view is created, it calls the subclass's
 * initRecyclerView and then getNetData. Pull-to-refresh and load-more on a list built by
 * initAdapter also lead back to getNetData. The recyclerView field is shared state: initAdapter
 * sets it, and hideDialog uses it to stop that list's progress. The progress dialog is built once,
 * reused for later titles, and dismissed in onDestroy before the coroutine job is cancelled.
 */
package com.nx.isuzu.base

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View

import com.nx.isuzu.activity.WebActivity
import com.nx.isuzu.fragment.main.FirstFragment
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.RealnameHelper
import com.nx.isuzu.widget.CommonAlertDialog
import com.nx.isuzu.widget.CommonDialogHelper
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.widget.QMUIEmptyView
import com.nx.kv.cc.qmui.widget.dialog.QMUITipDialog
import com.nx.kv.cc.widget.DialogUtil
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import com.nx.kv.projectstructureutils.base.structure.IRecyclerView
import com.nx.kv.projectstructureutils.base.structure.XLazyFragment

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import kotlin.coroutines.CoroutineContext

import org.jetbrains.anko.support.v4.startActivity

abstract class BaseLazyFragment : XLazyFragment(), CoroutineScope {

    /**
     * The getter runs on each access, so coroutines launched here always use the main dispatcher
     * with job as parent. Cancelling job in onDestroy therefore stops all of them.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * A SupervisorJob means one failing child coroutine does not cancel its siblings or the scope
     * itself.
     */
    private val job: CompletableJob = SupervisorJob()

    var dialog: QMUITipDialog? = null
    var recyclerView: IRecyclerView? = null
    /**
     * Stays null until setStatisticsId is called.
     */
    private var statisticsId: String? = null

    private var emptyView: QMUIEmptyView? = null
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null

    fun setStatisticsId(id: String) {
        statisticsId = id
    }

    /**
     * Only exceptions thrown synchronously by getNetData are caught and printed, so a failing
     * first load does not break view creation. Exceptions from initRecyclerView still propagate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        try {
            getNetData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 初始化recyclerView
     */
    abstract fun initRecyclerView()
    abstract fun getNetData()

    override fun hideProgress() {
    }

    override fun setRetryView() {
        emptyView?.show()
    }

    override fun hideRetryView() {
        emptyView?.hide()
    }

    fun hideLoading() {
        emptyView?.hide()
    }


    /**
     * The first call creates the dialog through DialogUtil with this title. Later calls reuse that
     * same instance and only change its title, so at most one progress dialog exists per fragment.
     * context!! throws if the fragment is not attached.
     */
    override fun showDialog(title: String) {
        if (dialog == null) {
            dialog = DialogUtil.showDialog(context!!, title)
            dialog!!.show()
        } else {
            dialog!!.setTitle(title)
            dialog!!.show()
        }
    }

    /**
     * Dismisses the dialog only if it is showing, then asks the current list to hide its own
     * progress, so one call clears both loading indicators.
     */
    override fun hideDialog() {
        if (dialog != null) {
            if (dialog!!.isShowing)
                dialog!!.dismiss()
        }
        if (recyclerView != null) {
            recyclerView?.hideProgress()
        }
    }


    /**
     * Returns the configured list so callers can keep their own reference. isNeedMore and type are
     * passed through unchanged, with this fragment given as owner.
     */
    fun <T> initAdapter(recyclerView: RecyclerView, recyclerAdapter: BaseQuickAdapter<T, BaseViewHolder>, mSwipeRefreshLayout: SwipeRefreshLayout?, isNeedMore: Boolean, type: Int): BaseRecyclerView<T> {
        // Each call replaces recyclerView, so hideDialog only reaches the last list set up.
        // Pull-to-refresh and load-more go back through getNetData.
        this.recyclerView = BaseRecyclerView<T>().apply {
            setListener(object : Listener {
                override fun getData() {
                    getNetData()
                }
            })
        }
        // The cast holds because the field was assigned a BaseRecyclerView<T> just above.
        return (this.recyclerView as BaseRecyclerView<T>).initAdapter(recyclerView, recyclerAdapter, mSwipeRefreshLayout, isNeedMore, type, this)
    }

    override fun onPause() {
        super.onPause()
        statisticsId?.apply {
        }
    }

    /**
     * The dialog is dismissed before the superclass teardown. The job is cancelled afterwards,
     * ending any coroutines still running in this scope.
     */
    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
        job.cancel()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        statisticsId?.apply {
        }
    }

    /**
     * On confirm, the CALL_PHONE permission is requested through rxPermissions. Only if it is
     * granted is ACTION_CALL started with a tel: URI, which dials directly. A denial shows a short
     * toast instead.
     */
    fun showCallDialog(titleMessage: String, phone: String) {
        showCommonAlertDialog(titleMessage, phone, onConfirm = {
            rxPermissions.request(Manifest.permission.CALL_PHONE).subscribe { t ->
                if (t == true) {
                    startActivity(Intent().apply {
                        action = Intent.ACTION_CALL
                        data = Uri.parse("tel:$phone")
                    })
                } else {
                    L.showShort("亲，同意了权限才能更好的使用软件哦")
                }
            }
        })
    }

    /**
     * The callback runs at once rather than after the user answers. result(false) follows right
     * after a dialog is shown, and result(true) is delivered only when realNameStatus equals 1. A
     * null car info also counts as not verified. FirstFragment.realnameSwitch chooses between the
     * certification dialog and RealnameHelper's offline dialog.
     */
    fun realName(result: (realName: Boolean) -> Unit) {
        if (DataManager.defaultCarInfoBean?.realNameStatus != 1) {
            if (FirstFragment.realnameSwitch) {
                CommonAlertDialog.Builder(context!!)
                        .setMessage("为了方便您的车联网功能使用，请完成实名认证，您的信息我们将全程保密")
                        .setCancelText("取消")
                        .setConfirmText("去认证")
                        .setOnConfirmClickListener {
                            // The car info is read again when the user taps confirm. If it is null
                            // by then, vin and iccid are left empty in the URL.
                            var src = "https://realcert.example:20501/realcert/index.html#/desktop?brand=99&" + "vin=" + DataManager.defaultCarInfoBean?.vin.orEmpty() + "&iccid=" + DataManager.defaultCarInfoBean?.iccid.orEmpty()
                            this@BaseLazyFragment.startActivity<WebActivity>("src" to src, "flag" to "appeal")
                        }
                        .build().show()
            } else {
                RealnameHelper.showOfflineDialog(context)
            }
            result(false)
        } else {
            result(true)
        }
    }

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
        // When the fragment is detached and context is null, nothing is shown and neither callback
        // can ever run.
        context?.also {
            CommonDialogHelper.show(
                    context = it,
                    title = title,
                    message = message,
                    cancelText = cancelText,
                    confirmText = confirmText,
                    showCancelButton = showCancelButton,
                    dismissOnMaskTap = dismissOnMaskTap,
                    onCancel = onCancel,
                    onConfirm = onConfirm
            )
        }
    }


    /**
     * Fixes the message and keeps the default button texts. onConfirm is required, while onCancel
     * may be left out.
     */
    fun showSetSafeCodeDialog(
            onCancel: (() -> Unit)? = null,
            onConfirm: () -> Unit
    ) {
        showCommonAlertDialog(
                message = "为了你的车辆安全，请先设置安全码",
                onCancel = onCancel,
                onConfirm = onConfirm
        )
    }

}
