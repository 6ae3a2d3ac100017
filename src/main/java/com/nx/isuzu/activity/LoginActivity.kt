/*
 * Drives a two-step phone login. The user enters a mobile number, requests an SMS code through
 * LoginViewModel.getVerify, then submits the number and code with device details through
 * goPhoneLogin; WeChat and QQ sign-in go through UMShareAPI instead. One EditText, primaryInput,
 * serves both steps: renderStep uses currentStep to set its title, input type, length limit and
 * button text, while phoneDigits holds the bare number apart from the spaced text shown. Observers
 * in dataObserver carry each result onward: a login result either opens BindPhoneActivity with the
 * stored social profile or fetches user info, whose phone number then seeds PkiManager. PKI events
 * arriving on RxBus close the progress dialog and are handed to PkiHelper.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.WindowManager
import cn.com.welsavo.aifengxing.extensions.eventId
import com.android.icore.ALog
import com.blankj.rxbus.RxBus
import com.solbedor.libpki.PkiManager
import com.solbedor.libpki.util.PkiEvent
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.push.PushModel
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.PkiHelper
import com.nx.isuzu.utils.ThirdSdkHelper
import com.nx.isuzu.widget.AgreementDialog
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.cc.widget.CommonActionSheetDialog
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.DeviceInfoUtil
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.nx.kv.muserinfo.viewModel.UserInfoViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.orhanobut.logger.Logger
import com.tencent.tauth.Tencent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity

/**
 * app 账户登录登录
 */
class LoginActivity : BaseActivity() {

    /**
     * The two values currentStep can hold; renderStep, the click handlers and the text watcher all
     * branch on them.
     */
    companion object {
        private const val STEP_INPUT_PHONE = 0
        private const val STEP_INPUT_VERIFY_CODE = 1
    }

    /**
     * Created by startVerifyCountDown. It is cancelled when going back to the phone step and in
     * onDestroy, so its ticks stop updating rightActionText.
     */
    private var countDownTimer: CountDownTimer? = null
    private var currentStep = STEP_INPUT_PHONE
    /**
     * Profile fields of the last WeChat or QQ user, filled by the wxInfoItem and qqInfoItem
     * observers and passed to BindPhoneActivity when the login result asks for phone binding; null
     * until a social login has returned data.
     */
    private var hashMap:HashMap<String,Any?>? = null
    /**
     * Set from the "unionid" entry of the QQ authorisation result in authListener.onComplete and
     * read as openId in the QQ profile maps, so it must be set before qqInfoItem fires.
     */
    var qqUnionId:String? = null
    /**
     * Raised while this code rewrites primaryInput itself, so afterTextChanged ignores that edit
     * instead of recursing or overwriting phoneDigits.
     */
    private var syncingText = false
    /**
     * Request code compared in onRequestPermissionsResult.
     */
    private val writeRequestCode = 26
    private val tag : String = "isuzu_tag"
    /**
     * Both view models are created lazily on first use, and each receives this activity through
     * setView before it is returned.
     */
    private val loginViewModel by lazy { ViewModelProviders.of(this).get(LoginViewModel::class.java).apply { setView(this@LoginActivity) } }
    private val userInfoViewModel by lazy { ViewModelProviders.of(this).get(UserInfoViewModel::class.java).apply { setView(this@LoginActivity) } }
    /**
     * Bare digits of the phone number, at most 11, kept apart from the spaced text in
     * primaryInput; the value survives a trip to the code step, so renderStep can restore it on
     * going back.
     */
    private var phoneDigits: String = ""

    override fun getLayoutId() = R.layout.activity_login

    override fun initData(savedInstanceState: Bundle?) {

        // Resize mode lets the layout shrink so the input and button stay above the soft keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        applyLightStatusBar()
        setStatisticsId("01P")
        // Any cached login and user info is cleared on entering this screen, before a new login
        // fills them again.
        DataManager.userInfoBean = null
        DataManager.loginInfoBean = null

        // From the code step, back returns to the phone step and stops the countdown; from the
        // phone step it closes the screen.
        loginHeader.setOnBackActionClickListener {
            if (currentStep == STEP_INPUT_VERIFY_CODE) {
                countDownTimer?.cancel()
                countDownTimer = null
                currentStep = STEP_INPUT_PHONE
                renderStep()
            } else {
                finish()
            }
        }
        // The right header text opens the environment picker; renderEnvironmentEntry starts it
        // blank.
        loginHeader.setOnRightTextActionClickListener {
            showEnvironmentDialog()
        }
        primaryInput.addTextChangedListener(primaryInputWatcher)
        agreementCheck.setOnCheckedChangeListener { updatePrimaryButtonState() }
        // Tapping anywhere in the container toggles the checkbox, which in turn reruns
        // updatePrimaryButtonState.
        agreementContainer.click {
            agreementCheck.performClick()
        }
        renderEnvironmentEntry()
        renderStep()

        // The consent dialog shows until the user agrees; confirming records consent first and
        // only then initialises the third-party SDKs.
        if (!ThirdSdkHelper.isAgreePrivacy()) {
            val userPrivacyDialog1 = AgreementDialog(this)
            userPrivacyDialog1.setConfirmClickListener1(object : AgreementDialog.OnConfirmClickListener {
                override fun handleConfirmBtnClick() {
                    ThirdSdkHelper.afterAgreePrivacy()
                    ThirdSdkHelper.initSdkAfterPrivacy()
                }
            })
            userPrivacyDialog1.show()
        }

        // A force-logout push delivers a PushModel extra, and the notice shows only when its alert
        // field equals "true". The cast assumes the extra is a PushModel.
        val obj = intent.getParcelableExtra<Parcelable>("force_logout")
        if (obj != null) {
            if ((obj as PushModel).alert == "true") {
                showExitDialog(obj.title, obj.content)
            }
        }
    }

    /**
     * 强制退出弹窗
     */
    private fun showExitDialog(title: String?, content: String?) {
        L.i("showExitDialog")
        // The dialog gets an empty title and shows the content with a single acknowledge button.
        showCommonAlertDialog("", content, null, "我知道了", false, false)

    }

    override fun getNetData() {

    }

    override fun bindEvent() {
        // One button serves both steps. On the phone step it checks agreement and the number, then
        // asks for a code. On the code step it needs a non-blank trimmed code and agreement, then
        // sends the login request with device details as JSON.
        go_login.click {
            if (currentStep == STEP_INPUT_PHONE) {
                if (!validateAgreement()) return@click
                if (!validatePhoneDigits()) return@click
                eventId("0101B")
                requestVerifyCode()
                return@click
            }
            val verifyCode = primaryInput.text?.toString()?.trim().orEmpty()
            if (verifyCode.isEmpty()) {
                L.showShort("请输入验证码")
                return@click
            }
            if (!validateAgreement()) return@click
            eventId("0102B")
            // This dialog is closed by the pki_message handler, by the binding branch of the
            // loginBean observer, or by onResume.
            showDialog("登录中")
            loginViewModel.goPhoneLogin(ToJsonFactory.toJson(hashMapOf(
                    "phoneNumber" to phoneDigits,
                    "verificationCode" to verifyCode,
                    "deviceId" to DeviceInfoUtil.getDeviceId(),
                    "name" to Build.MANUFACTURER,
                    "brand" to Build.BRAND,
                    "model" to Build.MODEL,
                    "osVersion" to "Android-${Build.VERSION.SDK_INT}",
                    "appVersion" to BaseApplication.getBaseApplication().appVersion,
                    "systemType" to "APP_OWNER",
                    "loginFrom" to "APP_OWNER"
            )))

        }

        //获取验证码
        rightActionText.click {
            // The resend link is only shown on the code step, and this guard keeps it inert
            // otherwise; the countdown disables it until onFinish enables it again.
            if (currentStep != STEP_INPUT_VERIFY_CODE) {
                return@click
            }
            if (!validateAgreement()) return@click
            if (!validatePhoneDigits()) return@click
            eventId("0101B")
            requestVerifyCode()
        }

        wechatLoginEntry.click {
            // Checks that the app is installed before asking UMShareAPI for profile info; the
            // result arrives in authListener.
            val weixinPlatform = SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform
            if (!UMShareAPI.get(this).isInstall(this, weixinPlatform)) {
                L.showShort("本机未安装微信")
                return@click
            }
            eventId("0103B")
            if (!validateAgreement()) return@click
            UMShareAPI.get(this).getPlatformInfo(this, weixinPlatform, authListener)
        }

        Tencent.setIsPermissionGranted(true)
        qqLoginEntry.click {
            val QQPlatform = SHARE_MEDIA.QQ.toSnsPlatform().mPlatform
            if (!UMShareAPI.get(this).isInstall(this, QQPlatform)) {
                L.showShort("本机未安装QQ")
                return@click
            }
            eventId("0104B")
            if (!validateAgreement()) return@click
            UMShareAPI.get(this).getPlatformInfo(this, QQPlatform, authListener)
        }

        //用户协议
        user_agreement.click {
            setStatisticsId("0105P")
            // The local asset page opens in WebActivity with the query parameter top=18 passed as
            // it stands.
            startActivity<WebActivity>("src" to "file:///android_asset/user_agreement.html?top=18")
        }
        //隐私政策
        privacy_policy.click {
            startActivity<WebActivity>("src" to "file:///android_asset/privacy_policy.html?top=18")
        }
    }

    override fun dataObserver() {
        // A result code of "100206" closes the dialog and opens BindPhoneActivity with the stored
        // social profile map. Any other result is cached in DataManager, and its hash is used to
        // fetch user info.
        loginViewModel.loginBean.observe(this, Observer {
            if (it?.code == "100206") {
                hideDialog()
                val intent = Intent(this, BindPhoneActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("hashMap", hashMap)
                intent.putExtras(bundle)
                startActivity(intent)
            } else {
                DataManager.loginInfoBean = it
                userInfoViewModel.getUserInfo(it?.data?.hash)
            }
        })
        // A successful code request moves from the phone step to the code step only once; a resend
        // just restarts the countdown.
        loginViewModel.getVerifybaseModel.observe(this, Observer {
            if (currentStep == STEP_INPUT_PHONE) {
                currentStep = STEP_INPUT_VERIFY_CODE
                renderStep()
            }
            startVerifyCountDown()
        })

        userInfoViewModel.userInfoBean.observe(this, Observer {
            DataManager.userInfoBean = it
            // When the user info has no phone number, "third" is passed instead.
            PkiManager.getInstance().prepare(it?.data?.phoneNumber ?: "third")
        })

        loginViewModel.wxInfoItem.observe(this, Observer {
            val city = it?.city
            val country = it?.country
            val headimgurl = it?.headimgurl
            // Sex becomes "M" only when the value reads "1"; anything else, null included, gives
            // "F". openId is taken from unionid.
            val sex = if (it?.sex.toString() == "1") "M" else "F"
            val province = it?.province
            val nickname = it?.nickname
            val openid = it?.unionid
            // The same fields are kept in hashMap for a possible phone binding and also sent as
            // JSON to uploadThirdData.
            hashMap = hashMapOf(
                    "type" to "WX",
                    "openId" to openid,
                    "headImgUrl" to headimgurl,
                    "nickName" to nickname,
                    "sex" to sex,
                    "province" to province,
                    "city" to city,
                    "country" to country,
                    "deviceId" to DeviceInfoUtil.getDeviceId(),
                    "name" to Build.MANUFACTURER,
                    "brand" to Build.BRAND,
                    "model" to Build.MODEL,
                    "osVersion" to "Android-${Build.VERSION.SDK_INT}",
                    "appVersion" to BaseApplication.getBaseApplication().appVersion,
                    "systemType" to "APP_OWNER",
                    "loginFrom" to "APP_OWNER_WX"
            )
            loginViewModel.uploadThirdData(ToJsonFactory.toJson(hashMapOf(
                    "type" to "WX",
                    "openId" to openid,
                    "headImgUrl" to headimgurl,
                    "nickName" to nickname,
                    "sex" to sex,
                    "province" to province,
                    "city" to city,
                    "country" to country,
                    "deviceId" to DeviceInfoUtil.getDeviceId(),
                    "name" to Build.MANUFACTURER,
                    "brand" to Build.BRAND,
                    "model" to Build.MODEL,
                    "osVersion" to "Android-${Build.VERSION.SDK_INT}",
                    "appVersion" to BaseApplication.getBaseApplication().appVersion,
                    "systemType" to "APP_OWNER",
                    "loginFrom" to "APP_OWNER_WX"
            )))
        })

        loginViewModel.qqInfoItem.observe(this, Observer {
            val city = it?.city
            val figureurl_qq = it?.figureurl_qq
            // A gender of "男" maps to "M" and any other value to "F"; openId comes from qqUnionId,
            // set during authorisation.
            val sex = if (it?.gender.toString() == "男") "M" else "F"
            val province = it?.province
            val nickname = it?.nickname
            hashMap = hashMapOf(
                    "type" to "QQ",
                    "openId" to qqUnionId,
                    "headImgUrl" to figureurl_qq,
                    "nickName" to nickname,
                    "sex" to sex,
                    "province" to province,
                    "city" to city,
                    "deviceId" to DeviceInfoUtil.getDeviceId(),
                    "name" to Build.MANUFACTURER,
                    "brand" to Build.BRAND,
                    "model" to Build.MODEL,
                    "osVersion" to "Android-${Build.VERSION.SDK_INT}",
                    "appVersion" to BaseApplication.getBaseApplication().appVersion,
                    "systemType" to "APP_OWNER",
                    "loginFrom" to "APP_OWNER_QQ"
            )
            loginViewModel.uploadThirdData(ToJsonFactory.toJson(hashMapOf(
                    "type" to "QQ",
                    "openId" to qqUnionId,
                    "headImgUrl" to figureurl_qq,
                    "nickName" to nickname,
                    "sex" to sex,
                    "province" to province,
                    "city" to city,
                    "deviceId" to DeviceInfoUtil.getDeviceId(),
                    "name" to Build.MANUFACTURER,
                    "brand" to Build.BRAND,
                    "model" to Build.MODEL,
                    "osVersion" to "Android-${Build.VERSION.SDK_INT}",
                    "appVersion" to BaseApplication.getBaseApplication().appVersion,
                    "systemType" to "APP_OWNER",
                    "loginFrom" to "APP_OWNER_QQ"
            )))
        })

        // Subscribes this activity under the "pki_message" tag. Each event closes the progress
        // dialog and is handled by PkiHelper with this activity and loginViewModel.
        RxBus.getDefault().subscribe(this , "pki_message" , object : RxBus.Callback<PkiEvent>(){

            override fun onEvent(event: PkiEvent) {
                hideDialog()
                ALog.w(tag , "handle pki message:" + event.id)
                PkiHelper.handleEvent(event , this@LoginActivity , loginViewModel )
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Returning from another screen, such as a social app or BindPhoneActivity, closes any
        // progress dialog left open and reapplies the white status bar.
        hideDialog()
        applyLightStatusBar()
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    /** 登录回调*/
    private val authListener = object : UMAuthListener {
        // Matches platform.name against "wxsession" and "qq" on the UI thread; any other name
        // shows no dialog.
        override fun onStart(platform: SHARE_MEDIA) {
            runOnUiThread {
                when (platform.name) {
                    "wxsession" -> showDialog("微信登录中")
                    "qq" -> showDialog("QQ登录中")
                }
            }
        }

        // Passes the access token and openid to the view model, whose wxInfoItem or qqInfoItem
        // observer then builds the profile map. For QQ the unionid is stored first so that
        // observer can read it.
        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
            L.i(data.toString())
            when (platform.name) {
                "wxsession" -> {
                    val token = data["access_token"]
                    val openId = data["openid"]
                    loginViewModel.getWxData(token, openId)
                }
                "qq" -> {
                    val token = data["access_token"]
                    val openId = data["openid"]
                    qqUnionId = data["unionid"]
                    loginViewModel.getQQData(token, "101809870", openId)
                }
            }
        }

        // Closes the dialog opened in onStart and shows a failure toast for the platform.
        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            runOnUiThread {
                hideDialog()
                when (platform.name) {
                    "wxsession" -> L.showShort("微信登录失败了")
                    "qq" -> L.showShort("QQ登录失败了")
                }
            }
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            runOnUiThread {
                hideDialog()
                when (platform.name) {
                    "wxsession" -> L.showShort("微信登录取消了")
                    "qq" -> L.showShort("QQ登录取消了")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to UMShareAPI so it can report the authorisation outcome to
        // authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Logs only when the write request came back with its first permission granted.
        if (requestCode == writeRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.w("=== app logger init ok")
            }
        }
    }

    /**
     * Clears the header's environment label and stores 2 under ENVIRONMENT each time the screen is
     * set up; that is the same value the LIVE choice writes.
     */
    private fun renderEnvironmentEntry() {
        loginHeader.setRightText("")
        PrefUtils.put("ENVIRONMENT", 2)
    }

    /**
     * Rebuilds the shared input for currentStep with syncingText raised, so the setText calls do
     * not reach the watcher. The phone step gets a 13-character limit, room for 11 digits plus two
     * spaces; the code step gets an empty field with a 6-character limit. The cursor moves to the
     * end before the button state is recomputed.
     */
    private fun renderStep() {
        syncingText = true
        if (currentStep == STEP_INPUT_PHONE) {
            inputTitle.text = "请输入手机号"
            primaryInput.inputType = InputType.TYPE_CLASS_PHONE
            primaryInput.filters = arrayOf(InputFilter.LengthFilter(13))
            primaryInput.setText(formatPhoneNumber(phoneDigits))
            rightActionText.gone()
            socialLoginContainer.show()
            go_login.setText("获取验证码")
        } else {
            inputTitle.text = "请输入验证码"
            primaryInput.inputType = InputType.TYPE_CLASS_NUMBER
            primaryInput.filters = arrayOf(InputFilter.LengthFilter(6))
            primaryInput.setText("")
            rightActionText.show()
            rightActionText.text = ""
            rightActionText.isEnabled = false
            socialLoginContainer.gone()
            go_login.setText("登录")
        }
        primaryInput.setSelection(primaryInput.text?.length ?: 0)
        syncingText = false
        updatePrimaryButtonState()
    }

    private fun updatePrimaryButtonState() {
        // The button is enabled only when the agreement is ticked and, depending on the step, the
        // number is valid or the code is non-blank.
        val canSubmit = agreementCheck.isChecked && if (currentStep == STEP_INPUT_PHONE) {
            isValidPhoneNumber(phoneDigits)
        } else {
            !primaryInput.text?.toString()?.trim().isNullOrEmpty()
        }
        go_login.setDisable(!canSubmit)
    }

    private fun validateAgreement(): Boolean {
        if (agreementCheck.isChecked) return true
        L.showShort("请先阅读并同意《用户协议及隐私政策》")
        return false
    }

    private fun validatePhoneDigits(): Boolean {
        // An empty number and a malformed one get different toasts.
        if (phoneDigits.isEmpty()) {
            L.showShort("请输入手机号")
            return false
        }
        if (!isValidPhoneNumber(phoneDigits)) {
            L.showShort("请输入正确的手机号")
            return false
        }
        return true
    }

    private fun requestVerifyCode() {
        // On a resend, the old code is cleared without waking the watcher.
        if (currentStep == STEP_INPUT_VERIFY_CODE) {
            syncingText = true
            primaryInput.setText("")
            syncingText = false
        }
        loginViewModel.getVerify(phoneDigits, "LOGIN")
    }

    private fun startVerifyCountDown() {
        countDownTimer?.cancel()
        rightActionText.isEnabled = false
        // A 60-second countdown that ticks each second. The label truncates, so 59400 ms left
        // shows "59s".
        countDownTimer = object : CountDownTimer(60000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000L
                rightActionText.text = "${seconds}s后重新获取"
                rightActionText.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.trip_secondary_text))
            }

            override fun onFinish() {
                renderSendCodeState()
            }
        }
        countDownTimer?.start()
    }

    private fun renderSendCodeState() {
        rightActionText.isEnabled = true
        rightActionText.text = "重新获取"
        rightActionText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
    }

    private fun extractDigits(value: String?): String {
        // Keeps only digit characters; null gives an empty string.
        return value?.filter { it.isDigit() } ?: ""
    }

    private fun formatPhoneNumber(value: String): String {
        // Groups up to 11 digits as 3-4-4 with spaces: "138" stays as is, "1380013" becomes "138
        // 0013", and "13800138000" becomes "138 0013 8000".
        val digits = value.take(11)
        return when {
            digits.length <= 3 -> digits
            digits.length <= 7 -> "${digits.substring(0, 3)} ${digits.substring(3)}"
            else -> "${digits.substring(0, 3)} ${digits.substring(3, 7)} ${digits.substring(7)}"
        }
    }

    private fun isValidPhoneNumber(value: String): Boolean {
        // Accepts exactly 11 digits starting with 1: "13800138000" passes, while "23800138000" or
        // a 10-digit string fails.
        return value.matches(Regex("^1\\d{10}$"))
    }

    private val primaryInputWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // On the phone step, each edit is reduced to at most 11 digits. If the shown text
            // differs from their spaced form, it is rewritten with the guard up and the cursor
            // moved to the end; typing "1380" becomes "138 0". On the code step the text is left
            // as typed.
            if (syncingText) return
            if (currentStep == STEP_INPUT_PHONE) {
                phoneDigits = extractDigits(s?.toString()).take(11)
                val formatted = formatPhoneNumber(phoneDigits)
                if (formatted != (s?.toString() ?: "")) {
                    syncingText = true
                    primaryInput.setText(formatted)
                    primaryInput.setSelection(primaryInput.text?.length ?: 0)
                    syncingText = false
                }
            }
            updatePrimaryButtonState()
        }
    }

    private fun showEnvironmentDialog() {
        // Each choice stores 0, 1 or 2 under ENVIRONMENT, in list order, and shows its name in the
        // header.
        val environments = arrayOf("TSP", "UAT", "LIVE")
        CommonActionSheetDialog(this, environments.map { env ->
            CommonActionSheetDialog.ActionItem(env) {
                when (env) {
                    "TSP" -> {
                        PrefUtils.put("ENVIRONMENT", 0)
                        loginHeader.setRightText("TSP")
                        L.i("TSP")
                    }
                    "UAT" -> {
                        PrefUtils.put("ENVIRONMENT", 1)
                        loginHeader.setRightText("UAT")
                        L.i("UAT")
                    }
                    "LIVE" -> {
                        PrefUtils.put("ENVIRONMENT", 2)
                        loginHeader.setRightText("LIVE")
                        L.i("LIVE")
                    }
                }
            }
        }).show()
    }

    private fun applyLightStatusBar() {
        // A white status bar with light mode keeps the bar's icons readable; this runs at setup
        // and again on each resume.
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.white))
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }
}
