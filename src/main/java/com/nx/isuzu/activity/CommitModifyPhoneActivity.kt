/*
 * Runs a two-step phone-change screen in which the same input first takes a new phone number, then
 * a verification code. A text watcher keeps the raw digits in phoneDigits and shows them grouped
 * 3-4-4, and syncingText stops its own setText calls from re-entering it. Tapping the button in
 * the first step requests a code, and the observer for that request moves to the second step and
 * starts a 60-second resend countdown. Confirming sends phoneDigits and the code, and a successful
 * change logs the user out.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.nx.kv.muserinfo.viewModel.UserInfoViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.projectstructureutils.base.model.BaseModel
import kotlinx.android.synthetic.main.activity_commit_phone.*

class CommitModifyPhoneActivity : BaseActivity() {

    companion object {
        private const val STEP_INPUT_PHONE = 0
        private const val STEP_VERIFY_PHONE = 1
    }

    private val loginViewModel: LoginViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(LoginViewModel::class.java).apply {
            setView(this@CommitModifyPhoneActivity)
        }
    }

    private val userInfoViewModel: UserInfoViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(UserInfoViewModel::class.java).apply {
            setView(this@CommitModifyPhoneActivity)
        }
    }

    // Selects which step renderStep draws and which branch the watcher, the button and
    // updateButtonState take.
    private var currentStep = STEP_INPUT_PHONE
    private var countDownTimer: CountDownTimer? = null
    // Set by the first countdown so the resend label changes from the first-send text to the
    // resend text.
    private var hasRequestedVerifyCode = false
    private var phoneDigits = ""
    // True while code calls setText itself, so afterTextChanged returns early.
    private var syncingText = false

    override fun getLayoutId(): Int = R.layout.activity_commit_phone

    override fun initData(savedInstanceState: Bundle?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        applyLightStatusBar()
        commitModifyPhoneHeader.setOnBackActionClickListener { finish() }
        primaryInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                if (syncingText) {
                    return
                }
                // Keep the phone input formatted as "xxx xxxx xxxx" while typing
                if (currentStep == STEP_INPUT_PHONE) {
                    // Only digits count and at most 11 are kept, so "138123456789" becomes
                    // phoneDigits "13812345678".
                    val digits = extractDigits(s?.toString()).take(11)
                    phoneDigits = digits
                    val formatted = formatPhoneNumber(digits)
                    if (formatted != s?.toString().orEmpty()) {
                        syncingText = true
                        primaryInput.setText(formatted)
                        // Replacing the text moves the caret, so it is put back at the end.
                        primaryInput.setSelection(primaryInput.text?.length ?: 0)
                        syncingText = false
                    }
                }
                updateButtonState()
            }
        })
        // Draws the first step at start-up.
        renderStep()
    }

    override fun onResume() {
        super.onResume()
        applyLightStatusBar()
    }

    override fun bindEvent() {
        rightActionText.click {
            // The resend text is only shown in the second step, and this check also keeps it inert
            // in the first.
            if (currentStep == STEP_VERIFY_PHONE) {
                requestVerifyCode()
            }
        }
        bottomBar.primaryButtonView.click {
            if (currentStep == STEP_INPUT_PHONE) {
                if (!isValidPhoneNumber(phoneDigits)) {
                    L.showShort("请输入正确的手机号")
                    return@click
                }
                requestVerifyCode()
                return@click
            }

            // In the second step the input holds the verification code, not the phone number.
            val verificationCode = primaryInput.text?.toString()?.trim().orEmpty()
            if (verificationCode.isEmpty()) {
                L.showShort("请输入验证码")
                return@click
            }

            showDialog()
            // Sends the login hash, which is null when there is no login data, with a JSON body of
            // the new number and the code.
            userInfoViewModel.modifyUserPhone(
                DataManager.loginInfoBean?.data?.hash,
                ToJsonFactory.toJson(hashMapOf(
                    "phoneNumber" to phoneDigits,
                    "verificationCode" to verificationCode
                ))
            )
        }
    }

    override fun dataObserver() {
        // Fires when the code request answers. The first time it switches to the code step, and a
        // resend leaves the step as it is but restarts the countdown.
        loginViewModel.getVerifybaseModel.observe(this, Observer<BaseModel> {
            hideDialog()
            L.showShort("验证码发送成功")
            if (currentStep == STEP_INPUT_PHONE) {
                currentStep = STEP_VERIFY_PHONE
                renderStep()
            }
            startVerifyCountDown()
        })
        userInfoViewModel.modifyPhonebaseModel.observe(this, Observer<BaseModel> {
            hideDialog()
            // A changed phone number ends the session.
            DataManager.logout()
        })
    }

    override fun getNetData() {
    }

    override fun onDestroy() {
        // Stops the countdown so onTick and onFinish no longer update views after the activity is
        // destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    private fun renderStep() {
        // setText and setting inputType below fire the watcher, which must not reformat or read
        // half-changed state.
        syncingText = true
        if (currentStep == STEP_INPUT_PHONE) {
            inputTitle.text = "请输入新手机号"
            primaryInput.hint = ""
            primaryInput.inputType = InputType.TYPE_CLASS_PHONE
            // Shows phoneDigits already grouped, so the watcher has nothing to change.
            primaryInput.setText(formatPhoneNumber(phoneDigits))
            rightActionText.visibility = View.GONE
            inputHelper.visibility = View.GONE
            bottomBar.primaryButtonView.text = "下一步"
        } else {
            inputTitle.text = "请输入验证码"
            primaryInput.hint = ""
            primaryInput.inputType = InputType.TYPE_CLASS_NUMBER
            // Clears the phone number so it is not read as the code.
            primaryInput.setText("")
            rightActionText.visibility = View.VISIBLE
            inputHelper.visibility = View.VISIBLE
            bottomBar.primaryButtonView.text = "确认"
            renderSendCodeState()
        }
        // Puts the caret at the end of whatever text the step shows.
        primaryInput.setSelection(primaryInput.text?.length ?: 0)
        syncingText = false
        updateButtonState()
    }

    private fun updateButtonState() {
        // The button is disabled until the phone number is valid in the first step, or the code is
        // non-blank in the second.
        val isDisabled = if (currentStep == STEP_INPUT_PHONE) {
            !isValidPhoneNumber(phoneDigits)
        } else {
            primaryInput.text?.toString()?.trim().orEmpty().isEmpty()
        }
        bottomBar.primaryButtonView.setDisable(isDisabled)
    }

    private fun requestVerifyCode() {
        if (!isValidPhoneNumber(phoneDigits)) {
            L.showShort("请输入正确的手机号")
            return
        }
        showDialog()
        // Asks for a code for this number, with the fixed scene value "UPDATE_PHONE".
        loginViewModel.getVerify(phoneDigits, "UPDATE_PHONE")
    }

    private fun startVerifyCountDown() {
        hasRequestedVerifyCode = true
        countDownTimer?.cancel()
        // Blocks resending until onFinish enables the text again.
        rightActionText.isEnabled = false
        // Counts down from 60 s in 1 s ticks. With 59 400 ms left, integer division shows 59.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                rightActionText.text = "${seconds}s后重新获取"
                rightActionText.setTextColor(ContextCompat.getColor(this@CommitModifyPhoneActivity, R.color.trip_secondary_text))
            }

            override fun onFinish() {
                renderSendCodeState()
            }
        }.start()
    }

    private fun renderSendCodeState() {
        rightActionText.isEnabled = true
        rightActionText.text = if (hasRequestedVerifyCode) "重新获取" else "发送验证码"
        rightActionText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
    }

    private fun extractDigits(value: String?): String {
        return value.orEmpty().filter { it.isDigit() }
    }

    // "1381234" becomes "138 1234", and "13812345678" becomes "138 1234 5678". Three or fewer
    // digits are left as they are.
    private fun formatPhoneNumber(value: String): String {
        val digits = value.take(11)
        return when {
            digits.length <= 3 -> digits
            digits.length <= 7 -> "${digits.substring(0, 3)} ${digits.substring(3)}"
            else -> "${digits.substring(0, 3)} ${digits.substring(3, 7)} ${digits.substring(7)}"
        }
    }

    private fun isValidPhoneNumber(value: String): Boolean {
        // Accepts exactly 11 digits that start with 1, so a partly typed number fails.
        return value.matches(Regex("^1\\d{10}$"))
    }

    private fun applyLightStatusBar() {
        // A white status bar with dark icons, applied again in onResume because another screen may
        // have changed it.
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }
}
