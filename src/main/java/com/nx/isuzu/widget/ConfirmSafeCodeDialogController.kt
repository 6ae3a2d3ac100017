/*
 * Drives a four-digit security-code bottom dialog for a host activity and reports the outcome
 * through onSuccess or onCancel. show() resets state, observes the view model's check result and
 * builds the dialog. A text watcher filters typed input into currentCode and re-renders. Confirm
 * sends the code to the server when a network is present, and otherwise compares it with the
 * locally cached code. The reset path closes the dialog, subscribes on RxBus under a unique tag
 * and starts ResetSafeActivity, finishing with success when an event arrives; the finished flag
 * makes completion happen at most once.
 */
package com.nx.isuzu.widget

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import com.blankj.rxbus.RxBus
import com.nx.isuzu.activity.ResetSafeActivity
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.kv.commonutils.NetWorkUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.viewModel.SaveCodeViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.projectstructureutils.base.structure.IView
import kotlin.LazyThreadSafetyMode

internal class ConfirmSafeCodeDialogController(
    private val host: BaseActivity,
    private val onCancel: (() -> Unit)?,
    private val onSuccess: () -> Unit
) {

    /**
     * Created on first use, so the view model and its view binding are obtained from the host only
     * when the code first touches it; NONE skips locking, so it must only be accessed from one
     * thread.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(host)[SaveCodeViewModel::class.java].apply {
            setView(host as IView)
        }
    }
    /**
     * Used only as the RxBus subscriber key, so unregister(rxBusOwner) removes just this
     * controller's reset subscription.
     */
    private val rxBusOwner = Any()
    private var confirmDialog: ConfirmSafeCodeBottomDialog? = null
    /**
     * Set once by finishWithSuccess; after that, check results, typed input, submit and reset are
     * all ignored.
     */
    private var finished = false
    /**
     * True while the controller itself rewrites the input text, so the watcher skips changes it
     * caused instead of reprocessing them.
     */
    private var isSyncingInput = false
    private var currentCode = ""
    private var currentErrorMessage: String? = null
    private var isErrorState = false
    private var resetEventTag: String? = null
    /**
     * While true, closing the dialog neither counts as a cancel nor drops the reset subscription.
     */
    private var waitingForResetResult = false

    private val checkObserver = Observer<BaseModel> {
        // Hidden before the finished check so the progress dialog never stays up after a late
        // response; null values, such as the one set in show(), are skipped below.
        host.hideDialog()
        if (finished) {
            return@Observer
        }
        it ?: return@Observer
        // Any other code is treated as a wrong entry; on a match the code is cached so the offline
        // path in submitCurrentCode can compare against it later.
        if (it.code == "000000") {
            PrefUtils.put("securityCode", currentCode)
            finishWithSuccess()
        } else {
            renderErrorState()
        }
    }

    fun show() {
        // One dialog per controller at a time, and none for a finishing host.
        if (confirmDialog != null || host.isFinishing) {
            return
        }
        currentCode = ""
        isSyncingInput = false
        isErrorState = false
        currentErrorMessage = null
        // Clearing the value before observing keeps a result from an earlier check from firing the
        // observer immediately.
        viewModel.checkSafeCodebaseModel.value = null
        viewModel.checkSafeCodebaseModel.observe(host, checkObserver)
        confirmDialog = ConfirmSafeCodeBottomDialog(host).apply {
            setOnConfirmClick { submitCurrentCode() }
            setOnResetClick { handleResetClick() }
            setOnDismissListener {
                // A dismissal after success cannot reach this because finishWithSuccess removes
                // the listener first; a dismissal by the reset button is excluded by
                // waitingForResetResult.
                if (!finished && !waitingForResetResult) {
                    onCancel?.invoke()
                }
                cleanup()
            }
        }
        confirmDialog?.show()
        // Paints the empty code, hides the tip, disables confirm and attaches the input watcher on
        // this first render.
        renderDialogState()
        confirmDialog?.focusCodeInput()
    }

    private fun submitCurrentCode() {
        // Needs exactly four digits; for example "123" returns without doing anything.
        if (currentCode.length != CODE_LENGTH || finished) {
            return
        }
        clearErrorState()
        if (NetWorkUtils.hasNetwork(host)) {
            // Hidden again by checkObserver when the result arrives.
            host.showDialog("")
            viewModel.checkSaveCode(
                DataManager.userInfoBean?.data?.id,
                ToJsonFactory.toJson(
                    hashMapOf(
                        "securityCode" to currentCode,
                        "hash" to DataManager.loginInfoBean?.data?.hash
                    )
                )
            )
            return
        }

        // Offline: compare against the locally cached security code
        val places = PrefUtils.get("securityCode", "")
        // An empty cache never matches, so offline confirmation fails until an online check has
        // succeeded at least once.
        if (!places.isNullOrEmpty() && currentCode == places) {
            finishWithSuccess()
        } else {
            renderErrorState()
        }
    }

    private fun handleResetClick() {
        if (finished) {
            return
        }
        // Uptime plus identity hash gives each click and controller its own tag, so events for
        // another reset use a different tag.
        val eventTag = "ConfirmSafeCodeDialogReset#${SystemClock.uptimeMillis()}_${System.identityHashCode(this)}"
        resetEventTag = eventTag
        waitingForResetResult = true
        // Subscribed before the dialog is dismissed so the cleanup() run by the dismiss listener
        // sees waitingForResetResult and keeps this subscription.
        RxBus.getDefault().subscribe(rxBusOwner, eventTag, object : RxBus.Callback<String>() {
            override fun onEvent(s: String) {
                // Unregistering on the first event means a reset result completes the flow at most
                // once.
                RxBus.getDefault().unregister(rxBusOwner)
                waitingForResetResult = false
                if (!finished) {
                    finishWithSuccess()
                }
            }
        })
        confirmDialog?.hideCodeInput()
        confirmDialog?.dismiss()
        confirmDialog = null
        val intent = Intent(host, ResetSafeActivity::class.java).apply {
            // Passing the tag along lets an event posted on it reach the callback above.
            putExtra("extra_reset_event_tag", eventTag)
        }
        host.startActivity(intent)
    }

    private fun finishWithSuccess() {
        if (finished) {
            return
        }
        finished = true
        // Removing the listener first stops this dismiss from reporting a cancel or running
        // cleanup a second time.
        confirmDialog?.setOnDismissListener(null)
        confirmDialog?.hideCodeInput()
        confirmDialog?.dismiss()
        cleanup()
        onSuccess()
    }

    private fun renderErrorState() {
        // A wrong code wipes the entry so all four digits must be retyped.
        currentCode = ""
        isErrorState = true
        currentErrorMessage = "输入错误，请输入正确的安全码"
        clearCodeInput()
        renderDialogState()
        confirmDialog?.focusCodeInput()
    }

    private fun clearErrorState() {
        isErrorState = false
        currentErrorMessage = null
        renderDialogState()
    }

    private fun clearCodeInput() {
        val dialog = confirmDialog ?: return
        // Guards the programmatic clear so the watcher does not treat it as typing.
        isSyncingInput = true
        dialog.securityCodeInput.setText("")
        dialog.securityCodeInput.setSelection(0)
        isSyncingInput = false
    }

    private fun renderDialogState() {
        val dialog = confirmDialog ?: return
        dialog.renderCodeState(currentCode, isErrorState)
        dialog.showTip(currentErrorMessage)
        // Confirm stays disabled until four digits are present.
        dialog.setConfirmEnabled(currentCode.length == CODE_LENGTH)
        bindInput(dialog)
    }

    private fun bindInput(dialog: ConfirmSafeCodeBottomDialog) {
        // The tag marks that the watcher has already been attached
        if (dialog.securityCodeInput.tag != null) {
            return
        }
        dialog.securityCodeInput.tag = true
        dialog.securityCodeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                if (isSyncingInput || finished) {
                    return
                }
                // Keep only digits, at most four of them
                val filtered = s?.toString()
                    ?.filter { it.isDigit() }
                    ?.take(CODE_LENGTH)
                    .orEmpty()
                // Writing back only when filtering changed something keeps the rewrite from
                // looping; isSyncingInput makes the nested callback return early.
                if (filtered != s?.toString().orEmpty()) {
                    isSyncingInput = true
                    dialog.securityCodeInput.setText(filtered)
                    dialog.securityCodeInput.setSelection(dialog.securityCodeInput.text?.length ?: 0)
                    isSyncingInput = false
                }
                currentCode = filtered
                // Any edit clears a previous error tip.
                isErrorState = false
                currentErrorMessage = null
                renderDialogState()
            }
        })
    }

    private fun cleanup() {
        viewModel.checkSafeCodebaseModel.removeObserver(checkObserver)
        // A pending reset keeps its subscription and tag alive after the dialog closes, since its
        // callback still has to reach finishWithSuccess.
        if (!waitingForResetResult) {
            RxBus.getDefault().unregister(rxBusOwner)
        }
        confirmDialog = null
        if (!waitingForResetResult) {
            resetEventTag = null
        }
    }

    companion object {
        private const val CODE_LENGTH = 4
    }
}
