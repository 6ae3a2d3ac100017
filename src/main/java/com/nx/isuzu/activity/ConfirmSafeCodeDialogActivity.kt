/*
 * Hosts a transparent, bottom-anchored activity whose only visible content is a four-digit
 * security-code bottom dialog, and returns result code 11 when the code is accepted. initData sets
 * up the window, subscribes to an RxBus tag for the reset flow, then builds and shows the dialog.
 * Typed text is filtered into currentCode, and each change is pushed to the dialog through
 * renderDialogState. With network, confirming calls the ViewModel, whose LiveData answer arrives
 * in dataObserver; without network the code is compared with the value cached under
 * "securityCode". finish removes the dismiss listener before dismissing, so closing the dialog and
 * closing the activity do not call each other.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import cn.com.welsavo.aifengxing.extensions.eventId
import com.blankj.rxbus.RxBus
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.widget.ConfirmSafeCodeBottomDialog
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonutils.NetWorkUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.viewModel.SaveCodeViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import org.jetbrains.anko.startActivity

/**
 * 安全码确认底部弹层承载页。
 * 这一页保留为轻量透明宿主，只负责承接底部 Dialog 和安全码确认/找回流程。
 */
class ConfirmSafeCodeDialogActivity : BaseActivity() {
    companion object {
        // 与底部弹层的四格输入保持一致。
        private const val CODE_LENGTH = 4
    }

    /**
     * Created on first access and bound to this activity through setView; NONE skips locking, so
     * it must only be touched from the main thread.
     */
    private val saveCodeViewModel: SaveCodeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(SaveCodeViewModel::class.java).apply {
            setView(this@ConfirmSafeCodeDialogActivity)
        }
    }

    private var confirmSafeCodeDialog: ConfirmSafeCodeBottomDialog? = null
    private var currentCode = ""
    /**
     * Set around programmatic setText calls so afterTextChanged ignores the edits the code makes
     * itself.
     */
    private var isSyncingInput = false
    /**
     * Set only by renderErrorState after a failed check; the next user edit clears it again.
     */
    private var isErrorState = false
    private var currentErrorMessage: String? = null

    override fun getLayoutId(): Int {
        // 透明宿主页不承载复杂布局，只用于挂载 Dialog 和处理结束逻辑。
        return R.layout.activity_dialog_transparent_host
    }

    override fun getNetData() {
        // 当前链路不额外拉接口，安全码校验由底部弹层触发。
    }

    override fun initData(savedInstanceState: Bundle?) {
        configureHostWindow()
        observeResetResult()
        showConfirmDialog()
    }

    override fun dataObserver() {
        // 安全码校验结果统一在这里落到当前宿主页里处理。
        saveCodeViewModel.checkSafeCodebaseModel.observe(this, Observer {
            // hideDialog runs before the null check, so a loading indicator is also cleared when
            // the value is reset to null in showConfirmDialog.
            hideDialog()
            if (it == null) return@Observer
            if (it.code == "000000") {
                // 校验通过后缓存安全码，并把成功结果返回给调用方。
                eventId("030602B")
                // This cached value is what the offline branch in showConfirmDialog compares
                // against later.
                PrefUtils.put("securityCode", currentCode)
                completeWithSuccess()
            } else {
                // 输入错误时切换错误态，并清空输入框保留焦点继续输入。
                eventId("030603B")
                renderErrorState()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // 宿主页回到前台时继续把焦点还给安全码输入框。
        confirmSafeCodeDialog?.focusCodeInput()
    }

    override fun finish() {
        // 结束宿主页前先取消 dismiss 回调并隐藏键盘，避免弹层关闭时触发二次 finish。
        confirmSafeCodeDialog?.setOnDismissListener(null)
        confirmSafeCodeDialog?.hideCodeInput()
        confirmSafeCodeDialog?.dismiss()
        // With the reference cleared, later calls such as focusCodeInput in onResume or
        // renderDialogState become no-ops.
        confirmSafeCodeDialog = null
        super.finish()
        // 关闭时执行向下退出的动画。
        overridePendingTransition(0, R.anim.pop_exit_anim)
    }

    override fun bindEvent() {
        // 当前页面无需额外绑定根视图事件。
    }

    private fun configureHostWindow() {
        // 宿主页只负责承接 Dialog，因此整个窗口保持透明，避免底层闪出背景。
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.BOTTOM
            }
            setWindowAnimations(R.style.animationUp)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the window draw behind the status bar, and
            // LIGHT_STATUS_BAR keeps the status bar icons dark.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            // 宿主页使用透明沉浸式状态栏。
            QMUIStatusBarHelper.translucent(this@ConfirmSafeCodeDialogActivity)
            statusBarColor = Color.TRANSPARENT
            decorView.setBackgroundColor(Color.TRANSPARENT)
            QMUIStatusBarHelper.setStatusBarLightMode(this@ConfirmSafeCodeDialogActivity)
        }
    }

    private fun observeResetResult() {
        // 找回安全码成功后，会通过 RxBus 通知当前弹层页收口成功态并返回调用方。
        RxBus.getDefault().subscribe(
            this,
            "ConfirmSafeCodeDialogActivity",
            object : RxBus.Callback<String>() {
                override fun onEvent(s: String) {
                    // The string payload is ignored; any post under this tag completes the flow.
                    completeWithSuccess()
                }
            }
        )
    }

    private fun showConfirmDialog() {
        // 每次打开宿主页都视为新一轮验证，先复位 ViewModel 和输入状态。
        currentCode = ""
        isSyncingInput = false
        isErrorState = false
        currentErrorMessage = null
        saveCodeViewModel.checkSafeCodebaseModel.value = null

        val dialog = ConfirmSafeCodeBottomDialog(this).apply {
            setOnConfirmClick {
                // 只有四位安全码全部填完才触发校验，避免输入中途误发请求。
                if (currentCode.length != CODE_LENGTH) return@setOnConfirmClick
                // 无网络时改用本地缓存的安全码校验。
                if (NetWorkUtils.hasNetwork(this@ConfirmSafeCodeDialogActivity.context)) {
                    showDialog()
                    saveCodeViewModel.checkSaveCode(
                        DataManager.userInfoBean?.data?.id,
                        ToJsonFactory.toJson(hashMapOf("securityCode" to currentCode, "hash" to DataManager.loginInfoBean?.data?.hash))
                    )
                } else {
                    // An empty cache never matches. A mismatch does nothing at all: with "1234"
                    // cached, typing "1234" succeeds, while "1235" leaves the dialog unchanged
                    // with no error shown.
                    val localSecurityCode = PrefUtils.get("securityCode", "")
                    if (!localSecurityCode.isNullOrEmpty() && currentCode == localSecurityCode) {
                        completeWithSuccess()
                    }
                }
            }
            setOnResetClick {
                // 点击“忘记/找回安全码”后，跳转到独立的重置安全码页面。
                eventId("030601B")
                startActivity<ResetSafeActivity>()
            }
            setOnDismissListener {
                // When finish() has already run, this listener has been removed. This branch
                // covers a dismiss the user starts, such as back or an outside tap, which then
                // closes the host too.
                if (!isFinishing) {
                    finish()
                }
            }
        }

        confirmSafeCodeDialog = dialog
        dialog.show()
        bindDialogInput(dialog)
        // Paints the freshly reset state: empty cells, no tip, confirm disabled.
        renderDialogState()
        dialog.focusCodeInput()
    }

    private fun bindDialogInput(dialog: ConfirmSafeCodeBottomDialog) {
        dialog.securityCodeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                if (isSyncingInput) return

                // 只保留数字，并限制为四位。
                val digitsOnly = s?.toString().orEmpty().filter { it.isDigit() }.take(CODE_LENGTH)
                if (digitsOnly != s?.toString().orEmpty()) {
                    isSyncingInput = true
                    // setText fires afterTextChanged again inside this call, and the
                    // isSyncingInput flag makes that nested call return at once.
                    dialog.securityCodeInput.setText(digitsOnly)
                    dialog.securityCodeInput.setSelection(dialog.securityCodeInput.text?.length ?: 0)
                    isSyncingInput = false
                }

                currentCode = digitsOnly
                // Any edit clears a previous error, so the message disappears as soon as the user
                // types again.
                isErrorState = false
                currentErrorMessage = null
                // 输入态变化后重新刷新格子、确认按钮和错误提示，保证所有状态始终和当前文本一致。
                renderDialogState()
            }
        })
    }

    private fun renderDialogState() {
        // 底部弹层中的字符格、错误态、提示文案和确认按钮共用一份状态来源。
        confirmSafeCodeDialog?.let { dialog ->
            dialog.renderCodeState(currentCode, isErrorState)
            dialog.showTip(currentErrorMessage)
            // Example: "123" leaves confirm disabled, and "1234" enables it.
            dialog.setConfirmEnabled(currentCode.length == CODE_LENGTH)
        }
    }

    private fun renderErrorState() {
        // 校验失败后立即清空四个格子，并切到错误态。
        currentCode = ""
        isErrorState = true
        currentErrorMessage = "输入错误，请输入正确的安全码"
        // clearCodeInput suppresses the watcher. Without that, afterTextChanged would reset
        // isErrorState and the message set just above before they were rendered.
        clearCodeInput()
        renderDialogState()
        confirmSafeCodeDialog?.focusCodeInput()
    }

    private fun clearCodeInput() {
        // 统一清空隐藏输入框文本，保留当前焦点继续输入。
        confirmSafeCodeDialog?.let { dialog ->
            isSyncingInput = true
            dialog.securityCodeInput.setText("")
            dialog.securityCodeInput.setSelection(0)
            isSyncingInput = false
        }
    }

    private fun completeWithSuccess() {
        // 安全码校验完成后收起键盘，并把结果返回给调用页。
        confirmSafeCodeDialog?.hideCodeInput()
        // Result code 11 comes with an empty Intent, so callers can only tell success apart by the
        // code itself.
        setResult(11, Intent())
        finish()
    }

}
