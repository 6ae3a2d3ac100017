/*
 * Shows the splash screen, checks the app signature and then picks the next screen: login, the
 * privacy agreement, or a wait on PKI events for a stored user. A VIEW intent with data skips all
 * of this and goes through handlePayDeepLink. All other navigation runs in a coroutine started in
 * onCreate. It either starts an activity directly or posts a delayed message that mHandler turns
 * into an activity start. onDestroy clears those messages and the RxBus subscription made by
 * setupObserver.
 */
package com.nx.isuzu.launcher

import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Window
import android.view.animation.AlphaAnimation
import cn.jpush.android.api.JPushInterface
import com.android.icore.ALog
import com.blankj.rxbus.RxBus
import com.solbedor.libpki.PkiManager
import com.solbedor.libpki.util.PkiEvent
import com.nx.isuzu.R
import com.nx.isuzu.activity.H5Activity
import com.nx.isuzu.activity.LoginActivity
import com.nx.isuzu.activity.MainTabActivity
import com.nx.isuzu.base.ScopedActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.PkiHelper
import com.nx.isuzu.utils.ThirdSdkHelper
import com.nx.isuzu.utils.ViewFactory
import com.nx.jni.SignatureUtils
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_start_splash.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.startActivity
import kotlin.system.exitProcess

class SplashActivity : ScopedActivity() {

    /**
     * Delay in milliseconds for posted navigation messages; added to the coroutine's first
     * delay(1000), a user waits about 3500 ms before login opens.
     */
    private val splashDisplayLength = 2500

    /**
     * Values for Message.what, matched in mHandler.handleMessage.
     */
    companion object {
        private const val GO_HOME = 1000
        private const val GO_LOGIN = 1002
    }

    /**
     * Created lazily without locking; it is read from the RxBus callback and handed to
     * PkiHelper.handleEvent.
     */
    private val viewModel: LoginViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this@SplashActivity).get(LoginViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The deep-link check runs before any layout or signature work, so such a launch never
        // shows the splash screen.
        if (intent?.action == Intent.ACTION_VIEW) {
            when {
                intent.data != null -> {
                    handlePayDeepLink(intent)
                    return
                }
            }
        }
        // A window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_start_splash)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        QMUIStatusBarHelper.translucent(this, Color.WHITE)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        /**
         * 加载动画
         */
        val aa = AlphaAnimation(.1f, 1f)
        // Fades the logo from 10% to full opacity over one second.
        aa.duration = 1000
        ll_log.startAnimation(aa)
        val verify = SignatureUtils.verify(applicationContext)
        L.i("signature checked:$verify")
        // On a failed check the return stops onCreate before the coroutine starts, so no
        // navigation happens; the dialog's button ends the process.
        if (!verify) {
            val alertDialog = ViewFactory.makeCenterContentDialog(this,
                getString(R.string.app_signature_modify),
                DialogInterface.OnClickListener { di, which ->
                    di.dismiss()
                    exitProcess(0)
                }).show()
            return
        }

        launch {
            // Holds the splash screen for one second before the checks below.
            delay(1000)
            //判断是否同意隐私协议
            if (!ThirdSdkHelper.isAgreePrivacy()) {
                startActivity<PrivacyAgreementActivity>()
                finish()
                return@launch
            }
            //同意隐私协议后 初始化ThirdSdk
            ThirdSdkHelper.initSdkAfterPrivacy()


            // A non-null user data object is treated as a stored login; without it the user goes
            // to login.
            if (DataManager.userInfoBean?.data != null) {
                //判断是否正常退出的error
                val isOut = PrefUtils.get("IS_OUT", false)
                if (isOut) {

                    // A failure in either deleteOauth call is only printed, so the rest of the
                    // logout still runs.
                    try {
                        //safe operation cancel all three party's  authorizations
                        UMShareAPI.get(this@SplashActivity).deleteOauth(this@SplashActivity, SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform, null)
                        UMShareAPI.get(this@SplashActivity).deleteOauth(this@SplashActivity, SHARE_MEDIA.QQ.toSnsPlatform().mPlatform, null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    JPushInterface.clearAllNotifications(this@SplashActivity)
                    // Clearing the flag stops the same logout from running again on the next
                    // start.
                    PrefUtils.put("IS_OUT", false)
                    DataManager.userInfoBean = null
                    DataManager.loginInfoBean = null

                    // clearTask with newTask starts LoginActivity with nothing left behind it in
                    // the back stack.
                    startActivity(intentFor<LoginActivity>().clearTask().newTask())
                    finish()
                } else {
                    // Experience mode sets ENVIRONMENT to 1 and goes to login after the usual
                    // delay, without touching the PKI path.
                    if (PrefUtils.get("EXPERIENCE", false)) {
                        PrefUtils.put("ENVIRONMENT", 1)

                        BaseApplication.experienceMode = true//进入体验模式
                        mHandler.sendEmptyMessageDelayed(GO_LOGIN, splashDisplayLength.toLong())
                        return@launch
                    }

                    // The subscription is made before prepare is called. With a phone number this
                    // path posts no handler message; what happens next comes from the PKI events.
                    setupObserver()
                    // prepare is skipped when no phone number is stored; the user goes to login.
                    val phoneNumber = DataManager.userInfoBean?.data?.phoneNumber
                    if (phoneNumber != null) {
                        PkiManager.getInstance().prepare(phoneNumber)
                    } else {
                        mHandler.sendEmptyMessageDelayed(GO_LOGIN, splashDisplayLength.toLong())
                    }
                }

            } else {
                mHandler.sendEmptyMessageDelayed(GO_LOGIN, splashDisplayLength.toLong())
            }
        }
    }

    /**
     * Registers this activity as the subscriber tag for "pki_message" events; onDestroy
     * unregisters by the same tag.
     */
    private fun setupObserver() {
        RxBus.getDefault().subscribe(this, "pki_message", object : RxBus.Callback<PkiEvent>() {
            override fun onEvent(event: PkiEvent) {
                ALog.w("isuzu_tag", "received pki message2:" + event.id)
                PkiHelper.handleEvent(event, this@SplashActivity, viewModel)
            }
        })
    }

    /**
     * Created during field setup on the main thread, so handleMessage runs there and may start
     * activities.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {

                GO_HOME -> {
                    startActivity<MainTabActivity>()
                    finish()
                }

                GO_LOGIN -> {
                    startActivity<LoginActivity>()
                    finish()
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * If H5Activity reports that an existing traffic-mall screen was reopened, this activity just
     * closes. Otherwise the link's data goes to MainTabActivity in a new task, with CLEAR_TOP.
     */
    private fun handlePayDeepLink(intent: Intent) {
        if (H5Activity.reopenTrafficMallIfExists()) {
            finish()
            return
        }
        val mainIntent = Intent(this, MainTabActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            data = intent.data
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(mainIntent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending GO_LOGIN or GO_HOME messages, so a delayed message cannot start a screen
        // after this activity is gone.
        mHandler.removeCallbacksAndMessages(null)
        RxBus.getDefault().unregister(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Re-applies the translucent, light status bar each time the window regains focus.
        if (hasFocus) {
            QMUIStatusBarHelper.translucent(this, Color.WHITE)
            QMUIStatusBarHelper.setStatusBarLightMode(this)
        }
    }

}
