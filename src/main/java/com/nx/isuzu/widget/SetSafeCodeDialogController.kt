/*
 * Runs a two-step entry of a four-digit security code in a bottom dialog and saves it through
 * SaveCodeViewModel. Typed text passes through the TextWatcher into currentCode, and a full code
 * calls submit(), which first keeps it as firstCode and then, on the confirm step, compares the
 * two and sends the save request. A non-null result from the observed LiveData stores the code in
 * prefs, posts an RxBus event and closes through finishWithSuccess(), while any other dismissal
 * calls onCancel. The finished flag halts input, submit and result handling after success.
 */
package com.nx.isuzu.widget

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import android.text.Editable
import android.text.TextWatcher

import com.blankj.rxbus.RxBus
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.viewModel.SaveCodeViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.projectstructureutils.base.structure.IView

import kotlin.LazyThreadSafetyMode

internal class SetSafeCodeDialogController(
    private val host: BaseActivity,
    private val onCancel: (() -> Unit)?,
    private val onSuccess: () -> Unit
) {
    /**
     * Fetched on first use from the activity's ViewModelProvider; host must be both a
     * FragmentActivity and an IView or the casts throw.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(host as FragmentActivity).get(SaveCodeViewModel::class.java).also {
            it.setView(host as IView)
        }
    }
    /**
     * Hides the host's loading dialog on every delivery, then acts only on a non-null result while
     * not finished, so the null written in show() never counts as success.
     */
    private val saveObserver = Observer<BaseModel?> { model ->
        host.hideDialog()
        if (finished || model == null) {
            return@Observer
        }
        PrefUtils.put("securityCode", firstCode)
        L.showShort("安全码设置成功")
        RxBus.getDefault().post("", "ConfirmSafeCodeDialogActivity")
        finishWithSuccess()
    }

    private var dialog: ConfirmSafeCodeBottomDialog? = null
    private var firstCode = ""
    private var currentCode = ""
    private var isConfirmStep = false
    private var isErrorState = false
    private var isSyncingInput = false
    private var finished = false

    fun show() {
        if (dialog != null || host.isFinishing) {
            return
        }
        // Clearing the value before observing keeps a result left from an earlier save from being
        // delivered at once and closing this dialog as a success.
        viewModel.setSafeCodebaseModel.value = null
        viewModel.setSafeCodebaseModel.observe(host, saveObserver)
        val bottomDialog = ConfirmSafeCodeBottomDialog(host, "请设置安全码").apply {
            setSubtitleText("后续远程控制使用")
            hideResetAction()
            setOnConfirmClick {
                submit()
            }
            setOnDismissListener {
                if (!finished) {
                    onCancel?.invoke()
                }
                cleanup()
            }
        }
        dialog = bottomDialog
        dialog?.show()
        dialog?.let {
            bindInput(it)
            renderState()
            it.focusCodeInput()
        }
    }

    private fun bindInput(codeDialog: ConfirmSafeCodeBottomDialog) {
        codeDialog.securityCodeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Skips the callback fired by this watcher's own setText calls, and any typing
                // after success.
                if (isSyncingInput || finished) {
                    return
                }
                val text = s?.toString().orEmpty()
                // Non-digits are dropped and the rest is cut to four: pasting "12a345" becomes
                // "1234", which is written back with the cursor at the end and then submitted.
                val digits = text.filter { it.isDigit() }.take(SET_CODE_LENGTH)
                if (digits != text) {
                    isSyncingInput = true
                    codeDialog.securityCodeInput.setText(digits)
                    codeDialog.securityCodeInput.setSelection(digits.length)
                    isSyncingInput = false
                }
                currentCode = digits
                isErrorState = false
                renderState()
                if (digits.length == SET_CODE_LENGTH) {
                    submit()
                }
            }
        })
    }

    private fun submit() {
        if (currentCode.length != SET_CODE_LENGTH || finished) {
            return
        }
        // First full entry: keep it as firstCode, clear the field without triggering the watcher,
        // and switch the title to the confirm prompt.
        if (!isConfirmStep) {
            firstCode = currentCode
            currentCode = ""
            isConfirmStep = true
            clearInput()
            dialog?.setTitle("请再次确认安全码")
            dialog?.setSubtitleText(null)
            renderState()
            dialog?.focusCodeInput()
            return
        }
        // On a mismatch the confirm step stays active with firstCode kept, and the error state
        // holds until the next edit resets it in afterTextChanged.
        if (currentCode != firstCode) {
            isErrorState = true
            dialog?.showTip("两次输入不一致，请重新输入")
            renderState()
            dialog?.focusCodeInput()
            return
        }
        // The hash comes from the stored login info and is null when any link of that chain is
        // missing.
        host.showDialog("")
        viewModel.setSaveCode(
            ToJsonFactory.toJson(
                hashMapOf(
                    "securityCode" to firstCode,
                    "hash" to DataManager.loginInfoBean?.data?.hash
                )
            )
        )
    }

    private fun clearInput() {
        dialog?.apply {
            isSyncingInput = true
            securityCodeInput.setText("")
            securityCodeInput.setSelection(0)
            isSyncingInput = false
        }
    }

    private fun renderState() {
        dialog?.apply {
            renderCodeState(currentCode, isErrorState)
            if (!isErrorState) {
                showTip(null)
            }
            setConfirmEnabled(currentCode.length == SET_CODE_LENGTH)
        }
    }

    private fun finishWithSuccess() {
        if (finished) {
            return
        }
        finished = true
        // The dismiss listener is removed first so this dismissal does not report cancel; cleanup
        // is then called directly.
        dialog?.setOnDismissListener(null)
        dialog?.hideCodeInput()
        dialog?.dismiss()
        cleanup()
        onSuccess()
    }

    private fun cleanup() {
        viewModel.setSafeCodebaseModel.removeObserver(saveObserver)
        dialog = null
    }
}
