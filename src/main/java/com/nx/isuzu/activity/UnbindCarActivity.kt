/*
 * Lets the user unbind a vehicle after confirming with an SMS verification code and an ID number.
 * initData prepares the notice text, the ID hint and the input listeners. bindEvent wires the
 * send-code and confirm buttons to the login and add-car view models. dataObserver reacts to their
 * results: it starts a 60-second resend countdown once a code is sent. After an unbind it clears
 * the vehicle's cached remote command list and disables its secure key, then returns result code
 * 12 with the launching intent, which carries the "bindId" and "vin" extras.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.AddCarViewModel
import com.nx.isuzu.viewModel.AuthorizViewModel
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.span.QMUITouchableSpan
import com.nx.kv.cc.qmui.util.QMUIKeyboardHelper
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory

class UnbindCarActivity : BaseActivity() {
    /**
     * LazyThreadSafetyMode.NONE skips locking, so each view model must first be touched from one
     * thread. Each is given this activity through setView before its first use.
     */
    private val loginViewModel: LoginViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(LoginViewModel::class.java).apply { this.setView(this@UnbindCarActivity) }
    }

    val authorizViewModel: AuthorizViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(AuthorizViewModel::class.java).apply { this.setView(this@UnbindCarActivity) }
    }

    private val addCarViewModel: AddCarViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(AddCarViewModel::class.java).apply { this.setView(this@UnbindCarActivity) }
    }

    private var countDownTimer: CountDownTimer? = null
    /**
     * Set on the first successful send and never reset, so every later idle state shows the resend
     * label instead of the first-send label.
     */
    private var hasRequestedVerifyCode = false

    /**
     * Shared by both input fields, so any edit to either one re-evaluates whether the confirm
     * button is enabled.
     */
    private val inputWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            updateInputState()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    }

    override fun initData(savedInstanceState: Bundle?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        applyLightStatusBar()
        findViewById<CommonLightHeaderView>(R.id.unbindCarHeader).setOnBackActionClickListener { finish() }
        // generateSp turns the hotline number inside this notice into a tappable span.
        findViewById<TextView>(R.id.top_tv).text = generateSp("车辆解绑成功后，无法再使用车联网服务。\n使用中遇到问题，建议拨打客服热线4000-555-010咨询")
        findViewById<TextView>(R.id.top_tv).let {
            // Without LinkMovementMethod the span never receives clicks, and the transparent
            // highlight stops a coloured block from flashing on tap.
            it.movementMethod = LinkMovementMethod.getInstance()
            it.highlightColor = Color.TRANSPARENT
        }
        findViewById<EditText>(R.id.idCard).let { text ->
            val idHint = SpannableString("请输入证件号")
            // The second argument marks 14 as dip, so the hint keeps that size whatever text size
            // the field itself uses.
            val idSize = AbsoluteSizeSpan(14, true)
            idHint.setSpan(idSize,0, idHint.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.hint = idHint
        }
        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).getPrimaryButtonView().text = "确认解绑"
        findViewById<EditText>(R.id.code).addTextChangedListener(inputWatcher)
        findViewById<EditText>(R.id.idCard).addTextChangedListener(inputWatcher)
        // The send button starts in its first-send state, and the confirm button starts disabled
        // because both fields begin empty.
        renderSendCodeIdleState()
        updateInputState()
        // Hide the top notice while the keyboard is open
        QMUIKeyboardHelper.setVisibilityEventListener(this, object : QMUIKeyboardHelper.KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean, heightDiff: Int): Boolean {
                findViewById<TextView>(R.id.top_tv).visibility = if (isOpen) View.GONE else View.VISIBLE
                return false
            }

        })

    }

    override fun onResume() {
        super.onResume()
        applyLightStatusBar()
    }

    override fun getLayoutId(): Int = R.layout.activity_unbind_car

    override fun bindEvent() {
        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).getPrimaryButtonView().click {
            // Repeats updateInputState's trimmed emptiness check, toasting for the first missing
            // field; the code is checked before the ID number.
            val verifyCode = findViewById<EditText>(R.id.code).text?.toString()?.trim().orEmpty()
            val idCard = findViewById<EditText>(R.id.idCard).text?.toString()?.trim().orEmpty()
            when {
                verifyCode.isEmpty() -> {
                    L.showShort("请输入验证码")
                }

                idCard.isEmpty() -> {
                    L.showShort("请输入完整证件号")
                }

                else -> {
                    // This dialog is hidden only by the unBindCarBaseModel observer.
                    showDialog()
                    addCarViewModel.unBindCar(intent.getStringExtra("bindId"),
                        ToJsonFactory.toJson(hashMapOf("phoneNumber" to DataManager.userInfoBean?.data?.phoneNumber,
                            "verifyCode" to verifyCode, "idNumber" to idCard)))
                }
            }
        }

        findViewById<TextView>(R.id.send_code).click {
            // This dialog is hidden only by the getVerifybaseModel observer, which also starts the
            // countdown.
            showDialog()
            loginViewModel.getVerify(DataManager.userInfoBean?.data?.phoneNumber, "UNBIND_VEHICLE")
        }
    }

    override fun getNetData() {

    }

    override fun dataObserver() {
        loginViewModel.getVerifybaseModel.observe(this, Observer {
            hideDialog()
            L.showShort("验证码发送成功")
            startVerifyCountDown()
        })
        addCarViewModel.unBindCarBaseModel.observe(this, Observer {
            // The cache is cleared first; the result is set and the screen closed only inside
            // disableSecureKey's callback, so the dialog stays up until that call reports back.
            DataManager.clearRemoteCmdListCache(intent.getStringExtra("vin"))
            authorizViewModel.disableSecureKey(intent.getStringExtra("vin")) {
                hideDialog()
                // Result code 12 returns the original intent, so the caller gets its own bindId
                // and vin extras back.
                setResult(12, intent)
                finish()
            }

        })
    }

    override fun onDestroy() {
        // Cancelling stops pending ticks from writing to the views of a destroyed activity.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }
    private fun updateInputState() {
        val verifyCode = findViewById<EditText>(R.id.code).text?.toString()?.trim()
        val idCard = findViewById<EditText>(R.id.idCard).text?.toString()?.trim()
        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).getPrimaryButtonView().setDisable(
            verifyCode.isNullOrEmpty() || idCard.isNullOrEmpty()
        )
    }

    private fun startVerifyCountDown() {
        // Cancels any running timer, so a second send never leaves two timers writing to the same
        // label.
        countDownTimer?.cancel()
        hasRequestedVerifyCode = true
        findViewById<TextView>(R.id.send_code).isEnabled = false
        // The timer runs for 60 s with 1 s ticks, and the button stays disabled until onFinish.
        countDownTimer = object : CountDownTimer(60_000L, 1_000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the seconds, e.g. 59,400 ms left shows as 59.
                findViewById<TextView>(R.id.send_code).text = "${millisUntilFinished / 1000}s后重新获取"
                findViewById<TextView>(R.id.send_code).setTextColor(ContextCompat.getColor(this@UnbindCarActivity, R.color.trip_secondary_text))
            }

            override fun onFinish() {
                // Re-enables the button and restores the accent colour, now with the resend label.
                renderSendCodeIdleState()
            }
        }.start()
    }

    private fun renderSendCodeIdleState() {
        findViewById<TextView>(R.id.send_code).isEnabled = true
        findViewById<TextView>(R.id.send_code).text = if (hasRequestedVerifyCode) "重新获取" else "发送验证码"
        findViewById<TextView>(R.id.send_code).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
    }

    private fun generateSp(text: String): SpannableString {
        val spanTxt = SpannableString(text)
        val phoneNumber = "4000-555-010"
        // The search is case-sensitive and starts at index 0. If the number is absent, the text
        // comes back without a span.
        val phoneNumberStartIndex = text.indexOf(phoneNumber, 0, false)

        if (phoneNumberStartIndex < 0) return spanTxt

        val spanPhoneNumber = object : QMUITouchableSpan(ContextCompat.getColor(this, R.color.trip_switch_blue),
            ContextCompat.getColor(this, R.color.trip_switch_blue), 0, 0) {
            override fun onSpanClick(widget: View) {
                // The span covers the hyphenated number as displayed, but the digits without
                // hyphens are what go to showCallDialog.
                showCallDialog("拨打电话", "4000555010")
            }
        }
        spanTxt.setSpan(
            spanPhoneNumber, phoneNumberStartIndex, phoneNumberStartIndex + phoneNumber.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spanTxt
    }

    private fun applyLightStatusBar() {
        // Also called from onResume, so a white light-mode status bar is restored whenever the
        // screen comes back to the foreground.
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }
}
