/*
 * Runs a two-step phone-binding screen: the user enters a mobile number, requests an SMS code,
 * then submits the code together with the extras passed in the launching intent. A single EditText
 * serves both steps, and currentStep decides what renderStep shows, how text changes are handled
 * and what the bottom button does. The first successful code request moves the screen to the
 * verify step, and every successful request starts a 60-second resend countdown. A successful bind
 * stores the login bean and fetches user info, which then prepares PkiManager; pki_message events
 * from RxBus are passed to PkiHelper.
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
import android.widget.EditText
import android.widget.TextView

import com.blankj.rxbus.RxBus
import com.solbedor.libpki.PkiManager
import com.solbedor.libpki.util.PkiEvent
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.PkiHelper
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.nx.kv.muserinfo.viewModel.UserInfoViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory

class BindPhoneActivity : BaseActivity() {
    /**
     * currentStep only ever holds one of these two values.
     */
    companion object {
        private const val STEP_INPUT_PHONE = 0
        private const val STEP_VERIFY_PHONE = 1
    }

    /**
     * Created on first access and bound to this activity through setView;
     * LazyThreadSafetyMode.NONE skips locking, so first access has to come from the UI thread.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(LoginViewModel::class.java).apply { setView(this@BindPhoneActivity) }
    }
    private val userInfoViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(UserInfoViewModel::class.java).apply { setView(this@BindPhoneActivity) }
    }
    /**
     * Null when the intent has no "hashMap" extra or it is not a HashMap; the bind request then
     * starts from an empty map.
     */
    private var hashMap: HashMap<String, Any>? = null
    private var currentStep = STEP_INPUT_PHONE
    /**
     * Bare digits of the number, at most 11 and without display spaces; validation and requests
     * read this, not the EditText.
     */
    private var phoneDigits = ""
    private var countDownTimer: CountDownTimer? = null
    /**
     * Once true, the send action is labelled as a resend.
     */
    private var hasRequestedVerifyCode = false
    /**
     * Raised while this class writes into primaryInput itself, so afterTextChanged skips
     * reformatting those edits instead of re-entering.
     */
    private var syncingText = false

    override fun getNetData() {
    }

    override fun getLayoutId(): Int = R.layout.activity_bind_phone

    override fun initData(savedInstanceState: Bundle?) {
        hashMap = intent.extras?.getSerializable("hashMap") as? HashMap<String, Any>

        findViewById<CommonLightHeaderView>(R.id.bindPhoneHeader).setOnBackActionClickListener {
            finish()
        }

        applyLightStatusBar()
        renderStep()
    }

    override fun onResume() {
        super.onResume()
        applyLightStatusBar()
    }

    override fun bindEvent() {
        findViewById<EditText>(R.id.primaryInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // In the input step, non-digits are dropped, 11 digits are kept and the text is
            // regrouped, e.g. typing 13812345678 leaves phoneDigits 13812345678 and shows "138
            // 1234 5678"; the caret is then moved to the end. In the verify step, only the button
            // state is refreshed.
            override fun afterTextChanged(s: Editable?) {
                if (syncingText) return
                if (currentStep == STEP_INPUT_PHONE) {
                    phoneDigits = extractDigits(s?.toString()).take(11)
                    val formatted = formatPhoneNumber(phoneDigits)
                    // Rewriting only when the text differs stops setText from looping through this
                    // watcher.
                    if (formatted != s?.toString().orEmpty()) {
                        syncingText = true
                        findViewById<EditText>(R.id.primaryInput).setText(formatted)
                        findViewById<EditText>(R.id.primaryInput).setSelection(findViewById<EditText>(R.id.primaryInput).text?.length ?: 0)
                        syncingText = false
                    }
                }
                updateButtonState()
            }
        })

        // This action is hidden in the input step, so in practice it serves as the send or resend
        // button.
        findViewById<TextView>(R.id.rightActionText).click {
            if (currentStep == STEP_VERIFY_PHONE) {
                requestVerifyCode()
            }
        }

        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).getPrimaryButtonView().click {
            if (currentStep == STEP_INPUT_PHONE) {
                if (!isValidPhoneNumber(phoneDigits)) {
                    L.showShort("请输入正确的手机号")
                    return@click
                }
                requestVerifyCode()
            } else {
                val verifyCode = findViewById<EditText>(R.id.primaryInput).text?.toString()?.trim().orEmpty()
                if (verifyCode.isEmpty()) {
                    L.showShort("请输入验证码")
                    return@click
                }
                showDialog()
                // When the intent supplied a map, the two keys are added to that same instance.
                val requestMap = hashMap ?: hashMapOf()
                requestMap["phoneNumber"] = phoneDigits
                requestMap["verificationCode"] = verifyCode
                // The result arrives through the loginBean observer below.
                viewModel.bindThirdData(ToJsonFactory.toJson(requestMap))
            }
        }
    }

    override fun dataObserver() {
        // Closes the dialog opened by requestVerifyCode; only the first success changes the step,
        // while a resend just restarts the countdown.
        viewModel.getVerifybaseModel.observe(this, Observer {
            hideDialog()
            L.showShort("验证码发送成功")
            if (currentStep == STEP_INPUT_PHONE) {
                currentStep = STEP_VERIFY_PHONE
                renderStep()
            }
            startVerifyCountDown()
        })

        viewModel.loginBean.observe(this, Observer {
            hideDialog()
            DataManager.loginInfoBean = it
            // Continues the chain: login bean, then user info, then PKI preparation.
            userInfoViewModel.getUserInfo(it?.data?.hash)
        })

        userInfoViewModel.userInfoBean.observe(this, Observer {
            DataManager.userInfoBean = it
            // Uses "third" when user info has no phone number.
            PkiManager.getInstance().prepare(it?.data?.phoneNumber ?: "third")
        })

        RxBus.getDefault().subscribe(this, "pki_message", object : RxBus.Callback<PkiEvent>() {
            override fun onEvent(event: PkiEvent) {
                hideDialog()
                PkiHelper.handleEvent(event, this@BindPhoneActivity, viewModel)
            }
        })
    }

    override fun onDestroy() {
        // Stops ticks from touching views after the activity is gone.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    private fun renderStep() {
        // setText fires the watcher, so the guard keeps these writes from being reformatted or
        // overwriting phoneDigits.
        syncingText = true
        if (currentStep == STEP_INPUT_PHONE) {
            findViewById<TextView>(R.id.inputTitle).text = "请输入绑定手机号"
            findViewById<EditText>(R.id.primaryInput).inputType = InputType.TYPE_CLASS_PHONE
            findViewById<EditText>(R.id.primaryInput).setText(formatPhoneNumber(phoneDigits))
            findViewById<TextView>(R.id.rightActionText).visibility = View.GONE
            findViewById<CommonBottomButtonBarView>(R.id.bottomBar).getPrimaryButtonView().text = "下一步"
        } else {
            findViewById<TextView>(R.id.inputTitle).text = "请输入验证码"
            findViewById<EditText>(R.id.primaryInput).inputType = InputType.TYPE_CLASS_NUMBER
            findViewById<EditText>(R.id.primaryInput).setText("")
            findViewById<TextView>(R.id.rightActionText).visibility = View.VISIBLE
            findViewById<CommonBottomButtonBarView>(R.id.bottomBar).getPrimaryButtonView().text = "确认"
            // Enables the send action here, but after a successful request startVerifyCountDown
            // runs next and disables it again.
            renderSendCodeState()
        }
        findViewById<EditText>(R.id.primaryInput).setSelection(findViewById<EditText>(R.id.primaryInput).text?.length ?: 0)
        syncingText = false
        // Called after the guard is cleared so the button matches the newly rendered step.
        updateButtonState()
    }

    private fun updateButtonState() {
        val enabled = if (currentStep == STEP_INPUT_PHONE) {
            isValidPhoneNumber(phoneDigits)
        } else {
            // A code made only of spaces counts as empty.
            !findViewById<EditText>(R.id.primaryInput).text?.toString()?.trim().isNullOrEmpty()
        }
        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).getPrimaryButtonView().setDisable(!enabled)
    }

    private fun requestVerifyCode() {
        if (!isValidPhoneNumber(phoneDigits)) {
            L.showShort("请输入正确的手机号")
            return
        }
        showDialog()
        // Passes the bare digits with the "PLAT_BIND" purpose; success or failure comes back
        // through the observers.
        viewModel.getVerify(phoneDigits, "PLAT_BIND")
    }

    private fun startVerifyCountDown() {
        hasRequestedVerifyCode = true
        // Cancelling first keeps a resend from running two timers at once.
        countDownTimer?.cancel()
        findViewById<TextView>(R.id.rightActionText).isEnabled = false
        // Ticks every second for 60 seconds; with 45000 ms left, the label shows 45.
        countDownTimer = object : CountDownTimer(60000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.rightActionText).text = "${millisUntilFinished / 1000}s后重新获取"
                findViewById<TextView>(R.id.rightActionText).setTextColor(ContextCompat.getColor(this@BindPhoneActivity, R.color.trip_secondary_text))
            }

            override fun onFinish() {
                renderSendCodeState()
            }
        }.start()
    }

    /**
     * Restores a clickable send action in the accent colour, with the label picked by
     * hasRequestedVerifyCode.
     */
    private fun renderSendCodeState() {
        findViewById<TextView>(R.id.rightActionText).isEnabled = true
        findViewById<TextView>(R.id.rightActionText).text = if (hasRequestedVerifyCode) "重新获取" else "发送验证码"
        findViewById<TextView>(R.id.rightActionText).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
    }

    private fun extractDigits(value: String?): String = value?.filter { it.isDigit() } ?: ""

    /**
     * Groups the digits as 3-4-4, e.g. "1381" gives "138 1" and "13812345" gives "138 1234 5".
     */
    private fun formatPhoneNumber(value: String): String {
        val digits = value.take(11)
        return when {
            digits.length <= 3 -> digits
            digits.length <= 7 -> "${digits.substring(0, 3)} ${digits.substring(3)}"
            else -> "${digits.substring(0, 3)} ${digits.substring(3, 7)} ${digits.substring(7)}"
        }
    }

    /**
     * Requires exactly 11 digits starting with 1, so spaced display text would fail and
     * phoneDigits is checked instead.
     */
    private fun isValidPhoneNumber(value: String): Boolean = value.matches(Regex("^1\\d{10}$"))

    /**
     * Sets a white status bar with dark icons; onResume reapplies it.
     */
    private fun applyLightStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }
}
