/*
 * Lets the user confirm a verification code sent to the phone number stored in DataManager before
 * continuing to CommitResetSafeActivity. initData builds the screen, bindEvent wires the send-code
 * label and the next button to LoginViewModel requests, and dataObserver reacts to their results.
 * A successful send starts a 60-second countdown that locks the send label. A successful check
 * opens the next screen with the incoming event tag and closes this one. The countdown timer and
 * the hasRequestedVerifyCode flag are shared between the click handlers, the timer callbacks and
 * onDestroy.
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

class ResetSafeActivity : BaseActivity() {

    /**
     * Created on first access and bound to this activity through setView once, so bindEvent and
     * dataObserver use the same view model instance.
     */
    private val loginViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(LoginViewModel::class.java).also {
            it.setView(this)
        }
    }
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set to true on the first successful send and never reset, which switches the idle label from
     * "发送验证码" to "重新获取".
     */
    private var hasRequestedVerifyCode = false
    /**
     * A missing intent extra becomes an empty string, and the value is passed on unchanged to the
     * next screen.
     */
    private var resetEventTag: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_reset_safecode
    }

    override fun getNetData() {

    }

    override fun initData(bundle: Bundle?) {
        // ADJUST_RESIZE shrinks the layout when the soft keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        applyLightStatusBar()

        resetEventTag = intent.getStringExtra(EXTRA_RESET_EVENT_TAG).orEmpty()

        findViewById<CommonLightHeaderView>(R.id.resetSafeHeader).setOnBackActionClickListener {
            finish()
        }


        findViewById<TextView>(R.id.phoneNumber).text =
            formatPhoneNumber(DataManager.userInfoBean?.data?.phoneNumber)

        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).getPrimaryButtonView().text = "下一步"

        findViewById<EditText>(R.id.code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                updateInputState()
            }
        })

        // Sets the initial state: the send label is idle, and the next button starts disabled
        // because the code field is empty.
        renderSendCodeIdleState()
        updateInputState()
    }

    override fun onResume() {
        super.onResume()
        // Applied again on every resume, not only in initData, so the status bar colour and light
        // mode are set each time the screen returns to the foreground.
        applyLightStatusBar()
    }

    override fun bindEvent() {
        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).getPrimaryButtonView().click {

            val codeView = findViewById<EditText>(R.id.code)
            val code = codeView.text.toString()
            // Whitespace-only input stops here with a toast. The request below still sends the
            // untrimmed text.
            if (code.trim().isEmpty()) {
                L.showShort("请输入验证码")
                return@click
            }


            showDialog()

            loginViewModel.checkVerify(
                ToJsonFactory.toJson(
                    hashMapOf(
                        "phoneNumber" to DataManager.userInfoBean?.data?.phoneNumber,
                        "code" to codeView.text.toString(),
                    )
                )
            )
        }
        findViewById<TextView>(R.id.send_code).click {
            loginViewModel.getVerify(DataManager.userInfoBean?.data?.phoneNumber, "RESET_SECURITY_CODE")
        }
    }

    override fun dataObserver() {
        loginViewModel.let {
            // Any value emitted here is treated as a successful send and restarts the countdown.
            it.getVerifybaseModel.observe(this, Observer<BaseModel> {
                hideDialog()
                L.showShort("验证码发送成功")
                startVerifyCountDown()
            })
            it.checkVerifybaseModel.observe(this, Observer<BaseModel> {
                // Finishing after the start keeps this screen out of the back stack.
                startActivity<CommitResetSafeActivity>(
                    EXTRA_RESET_EVENT_TAG to resetEventTag
                )
                finish()
            })
        }
    }

    override fun onDestroy() {
        // Cancelling the timer stops ticks from updating views after the activity is gone.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    private fun updateInputState() {
        val bottomBar = findViewById<CommonBottomButtonBarView>(R.id.bottomBar)
        val code = findViewById<EditText>(R.id.code).text?.toString()?.trim()
        // The button is disabled while the trimmed text is empty, so input of "  " keeps it
        // disabled.
        bottomBar.getPrimaryButtonView().setDisable(code.isNullOrEmpty())
    }

    // Keeps up to 11 digits and groups them as "xxx xxxx xxxx".
    private fun formatPhoneNumber(rawPhoneNumber: String?): String {
        val digitsOnly = rawPhoneNumber
            ?.filter { it.isDigit() }
            ?.take(11)
            .orEmpty()

        // Worked example: "138-1234-5678" gives "138 1234 5678", "13812" gives "138 12", and null
        // gives "".
        return when {
            digitsOnly.length <= 3 -> digitsOnly
            digitsOnly.length <= 7 -> "${digitsOnly.substring(0, 3)} ${digitsOnly.substring(3)}"
            else -> "${digitsOnly.substring(0, 3)} ${digitsOnly.substring(3, 7)} ${digitsOnly.substring(7)}"
        }
    }

    private fun applyLightStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.trip_page_bg)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    private fun startVerifyCountDown() {
        // The earlier timer is cancelled first so that two timers never write to the label
        // together. The label stays disabled until onFinish.
        countDownTimer?.cancel()
        hasRequestedVerifyCode = true
        findViewById<TextView>(R.id.send_code).isEnabled = false

        countDownTimer = object : CountDownTimer(60_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59_400 ms shows "59s后重新获取".
                val seconds = millisUntilFinished / 1_000
                findViewById<TextView>(R.id.send_code).text = "${seconds}s后重新获取"
                findViewById<TextView>(R.id.send_code).setTextColor(
                    ContextCompat.getColor(this@ResetSafeActivity, R.color.trip_secondary_text)
                )
            }

            override fun onFinish() {
                // hasRequestedVerifyCode is already true at this point, so the re-enabled label
                // reads "重新获取".
                renderSendCodeIdleState()
            }
        }.start()
    }

    private fun renderSendCodeIdleState() {
        findViewById<TextView>(R.id.send_code).isEnabled = true
        findViewById<TextView>(R.id.send_code).text =
            if (hasRequestedVerifyCode) "重新获取" else "发送验证码"
        findViewById<TextView>(R.id.send_code).setTextColor(
            ContextCompat.getColor(this, R.color.colorAccent)
        )
    }

    companion object {
        /**
         * The same key reads the incoming tag and forwards it to CommitResetSafeActivity.
         */
        const val EXTRA_RESET_EVENT_TAG = "extra_reset_event_tag"
    }

}
