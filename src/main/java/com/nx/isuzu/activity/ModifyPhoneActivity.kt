/*
 * Confirms the signed-in user's current phone number with an SMS code, then moves on to
 * CommitModifyPhoneActivity. initData shows the number with spaces, watches the code field and
 * resets the send button. bindEvent sends getVerify and checkVerify requests through
 * loginViewModel, using the number held in DataManager. dataObserver reacts to the two LiveData
 * results: one starts a 60-second resend countdown and the other moves to the next screen.
 * startVerifyCountDown and renderSendCodeIdleState both drive the send button's label, colour and
 * enabled state, and hasRequestedVerifyCode picks the first-send or resend wording.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.projectstructureutils.base.model.BaseModel
import org.jetbrains.anko.startActivity
import kotlin.LazyThreadSafetyMode

class ModifyPhoneActivity : BaseActivity() {
    /**
     * Kept so that a new countdown can cancel the old one, and so that onDestroy can stop ticks
     * that would touch views after the activity is gone.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Becomes true after the first successful send, and stays true. From then on the idle send
     * button shows the resend label instead of the first-send label.
     */
    private var hasRequestedVerifyCode = false

    override fun getLayoutId(): Int {
        return R.layout.activity_reset_phone
    }
    /**
     * Built on first use. NONE skips locking, so access must stay on the main thread. setView
     * receives this activity once, when the model is created.
     */
    private val loginViewModel: LoginViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(LoginViewModel::class.java).apply {
            this.setView(this@ModifyPhoneActivity)
        }
    }
    override fun initData(savedInstanceState: Bundle?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        applyLightStatusBar()
        findViewById<CommonLightHeaderView>(R.id.modifyPhoneHeader).setOnBackActionClickListener {
            finish()
        }
        // If the user info or the number is null, formatPhoneNumber returns an empty label.
        findViewById<TextView>(R.id.phoneNumber).text = formatPhoneNumber(DataManager.userInfoBean?.data?.phoneNumber)
        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).primaryButtonView.text = "下一步"
        findViewById<EditText>(R.id.code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateInputState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        // Sets the starting state before any typing: the send button is enabled with the
        // first-send label, and the confirm button is disabled while the code is blank.
        renderSendCodeIdleState()
        updateInputState()
        setStatisticsId("0503P")
    }

    override fun onResume() {
        super.onResume()
        applyLightStatusBar()
    }

    override fun bindEvent() {
        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).primaryButtonView.click {
            // Input made only of spaces trims to empty and is rejected with a toast, before any
            // dialog or request.
            var code = findViewById<EditText>(R.id.code).text?.toString()?.trim().orEmpty()
            if (code.isEmpty()) {
                L.showShort("请输入验证码")
                return@click
            }
            showDialog()
            // The body is a JSON map of the stored phone number and the trimmed code. The answer
            // comes back through checkVerifybaseModel.
            loginViewModel.checkVerify(
                    ToJsonFactory.toJson(hashMapOf(Pair("phoneNumber", DataManager.userInfoBean?.data?.phoneNumber), Pair("code", code)
                    ))
            )
        }
        findViewById<TextView>(R.id.send_code).click {
            loginViewModel.getVerify(DataManager.userInfoBean?.data?.phoneNumber, "UPDATE_PHONE")
        }
    }

    override fun dataObserver() {
        // Each emission closes the dialog, shows the sent toast and restarts the resend countdown.
        loginViewModel.getVerifybaseModel.observe(this, Observer<BaseModel> {
            hideDialog()
            L.showShort("验证码发送成功")
            startVerifyCountDown()
        })
        loginViewModel.checkVerifybaseModel.observe(this, Observer<BaseModel> {
            hideDialog()
            // Finishing after the launch keeps Back from returning to this verification step.
            startActivity<CommitModifyPhoneActivity>()
            finish()
        })
    }
    override fun getNetData() {
    }

    override fun onDestroy() {
        // Cancelling here stops onTick and onFinish from calling findViewById on a destroyed
        // activity.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    private fun updateInputState() {
        val confirmButton = findViewById<CommonBottomButtonBarView>(R.id.bottomBar).primaryButtonView
        val verifyCode = findViewById<EditText>(R.id.code).text?.toString()?.trim()
        // Disabled while the trimmed code is null or empty, so a lone space still leaves the
        // button off.
        confirmButton.setDisable(verifyCode.isNullOrEmpty())
    }

    private fun startVerifyCountDown() {
        // Any running timer is stopped first, so two countdowns never write to the same label.
        countDownTimer?.cancel()
        hasRequestedVerifyCode = true
        findViewById<TextView>(R.id.send_code).isEnabled = false
        countDownTimer = object : CountDownTimer(60000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, e.g. 59500 ms left shows as 59s.
                val seconds = millisUntilFinished / 1000
                findViewById<TextView>(R.id.send_code).text = "${seconds}s后重新获取"
                findViewById<TextView>(R.id.send_code).setTextColor(ContextCompat.getColor(this@ModifyPhoneActivity, R.color.trip_secondary_text))
            }

            override fun onFinish() {
                // Turns the button back on with the accent colour. The label is now the resend
                // wording, because hasRequestedVerifyCode is already true.
                renderSendCodeIdleState()
            }
        }.start()
    }

    private fun renderSendCodeIdleState() {
        findViewById<TextView>(R.id.send_code).isEnabled = true
        findViewById<TextView>(R.id.send_code).text = if (hasRequestedVerifyCode) "重新获取" else "发送验证码"
        findViewById<TextView>(R.id.send_code).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
    }

    private fun formatPhoneNumber(value: String?): String {
        // Keeps at most 11 digits and groups them 3-4-rest: 13812345678 gives 138 1234 5678, 12345
        // gives 123 45, and null gives an empty string.
        val digitsOnly = value.orEmpty().filter(Char::isDigit).take(11)
        return when {
            digitsOnly.length <= 3 -> digitsOnly
            digitsOnly.length <= 7 -> "${digitsOnly.substring(0, 3)} ${digitsOnly.substring(3)}"
            else -> "${digitsOnly.substring(0, 3)} ${digitsOnly.substring(3, 7)} ${digitsOnly.substring(7)}"
        }
    }

    private fun applyLightStatusBar() {
        // Also called from onResume, so the light status bar comes back after returning from
        // another screen.
        window.statusBarColor = ContextCompat.getColor(this, R.color.trip_page_bg)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }
}
