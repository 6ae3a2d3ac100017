/*
 * Hosts the app's bottom-navigation screen: three tab fragments share one container and are
 * switched by hiding the others, and the navigation bar is resized for the bottom system inset.
 * initData also subscribes to RxBus tags for push messages, errors and HTTP failures, which lead
 * to dialogs, navigation prompts, re-posts on other tags, or a logout that clears cached data, the
 * secure-key session and WeChat and QQ authorizations before opening LoginActivity. getNetData
 * binds the JPush registration id to the account outside experience mode, and each submitted log
 * file is reported back through UserInfoViewModel. The bus subscriptions, the Bluetooth receiver
 * and the auto-upload job are released in onDestroy.
 */
package com.nx.isuzu.activity

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import cn.com.welsavo.aifengxing.extensions.eventId
import cn.jpush.android.api.JPushInterface
import com.blankj.rxbus.RxBus
import com.quariria.key.QuaririaSecureKeyManager
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.ble.BluetoothStatusReceiver
import com.nx.isuzu.fragment.main.CarFragment
import com.nx.isuzu.fragment.main.MineFragment
import com.nx.isuzu.fragment.main.ServiceFragment
import com.nx.isuzu.push.PushModel
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.TrafficMallUrls
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.mapAlertChooser.MapAlertChooser
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonutils.AppManager
import com.nx.kv.commonutils.DeviceInfoUtil
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.model.UserInfoBean
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.nx.kv.muserinfo.viewModel.UserInfoViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_bottom_navigation.*
import org.jetbrains.anko.intentFor

var firstUsePin = true

var settingTime = 0

class MainTabActivity : BaseActivity() {
    private var mExitTime: Long = 0
    private val userInfoViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProviders.of(this).get(UserInfoViewModel().javaClass) }
    private val loginViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProviders.of(this).get(LoginViewModel::class.java).apply { setView(this@MainTabActivity) } }

    private val carFragment by lazy(LazyThreadSafetyMode.NONE) { CarFragment() }
    private val serviceFragment by lazy(LazyThreadSafetyMode.NONE) { ServiceFragment() }
    private val mineFragment by lazy(LazyThreadSafetyMode.NONE) { MineFragment() }
    /**
     * Uses the default synchronized lazy, unlike the fields around it; registered in initData and
     * unregistered in onDestroy.
     */
    private val blueStatusReceiver by lazy { BluetoothStatusReceiver() }
    /**
     * Base height of 60 dp; updateBottomNavigationLayout adds the bottom inset to it. Example: at
     * density 3.0 this is 180 px, and a 48 px inset makes the bar 228 px tall.
     */
    private val bottomNavigationBaseHeightPx by lazy(LazyThreadSafetyMode.NONE) { dp(60f) }
    private val bottomNavigationTopPaddingPx by lazy(LazyThreadSafetyMode.NONE) { dp(4f) }

    companion object {
        /**
         * Set true in initData and false in onDestroy; as a companion var it can be read without
         * an instance of this activity.
         */
        var isForeground: Boolean = true
        /**
         * Kept on the companion so it outlives a single instance; initData handles it and then
         * clears it.
         */
        private var pendingDeepLink: Intent? = null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bottom_navigation
    }

    // State is deliberately not saved
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keepStatusBarDarkMode()
        // onDestroy stops the job under the same experience-mode check, so start and stop stay
        // paired.
        if (!BaseApplication.experienceMode) {
            userInfoViewModel.startAutoUploadJob()
        }

        L.write("=== app version:v2.0.0-147")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // launched the activity.
        setIntent(intent)
        handlePayDeepLinkIfNeeded(intent)
    }

    override fun initData(savedInstanceState: Bundle?) {
        isForeground = true
        QMUIStatusBarHelper.translucent(this)
        keepStatusBarDarkMode()
        // The launch intent's deep link is handled only when savedInstanceState is null; links
        // that arrive while the activity already exists come through onNewIntent.
        if (savedInstanceState == null) {
            handlePayDeepLinkIfNeeded(intent)
        }
        pendingDeepLink?.let {
            handlePayDeepLinkIfNeeded(it)
            pendingDeepLink = null
        }
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        navigation.setOnNavigationItemReselectedListener(mOnNavigationItemReselectedListener)
        // A null tint list lets the menu icons keep their own colours.
        navigation.itemIconTintList = null
        bindBottomNavigationInsets()
        // The car tab is shown first and becomes the first entry in fragments.
        addFragment(carFragment)

        L.i("${JPushInterface.getRegistrationID(this)} <= registration_id")
        // All four subscriptions are keyed to this activity, so the single unregister(this) in
        // onDestroy removes them together.
        RxBus.getDefault().subscribe(this, "push", object : RxBus.Callback<PushModel>() {
            override fun onEvent(pushModel: PushModel) {
                L.i("push come:${pushModel.action}#${pushModel.content}")
                // Only messageCenter and maintenanceMaunal with alert equal to "true" show a
                // dialog; loginPage forces a logout, the other listed actions are only logged and
                // unknown actions are ignored.
                when (pushModel.action) {
                    "messageCenter" -> {
                        L.i("messageCenter")
                        if (pushModel.alert == "true") {
                            showPushDialog(pushModel.title, pushModel.content)
                        }
                    }
                    "vehicleManage" -> {
                        L.i("vehilceManage")
                    }
                    "maintenanceHistory" -> {
                        L.i("maintenanceHistory")
                    }
                    "maintenanceMaunal" -> {
                        L.i("maintenanceMaunal")
                        if (pushModel.alert == "true") {
                            showPushDialog(pushModel.title, pushModel.content)
                        }
                    }
                    "maintenanceDetail" -> {
                        L.i("maintenanceDetail")
                    }
                    "loginPage" -> {
                        forceBeenLogout(pushModel)
                    }

                }
            }
        })
        RxBus.getDefault().subscribe(this, "quaririaError", object : RxBus.Callback<String>() {
            override fun onEvent(t: String?) {
                L.showShort(t)
            }
        })

        RxBus.getDefault().subscribe(this, "jpush", object : RxBus.Callback<PushModel>() {
            override fun onEvent(pushModel: PushModel) {
                onJpushMessageReceived(pushModel)

            }
        })
        RxBus.getDefault().subscribe(this, "http_error", object : RxBus.Callback<Int>() {
            override fun onEvent(code: Int) {
                // In experience mode an HTTP error never logs the user out.
                if(BaseApplication.experienceMode){
                    return
                }
                // 401 and 402 get their own messages; any other code shows an empty toast but
                // still logs out below.
                val msg = when (code) {
                    401 -> {
                        "登录已过期，请重新登录"
                    }
                    402 -> {
                        "你的账号已在其他设备登录"
                    }
                    else -> {
                        ""
                    }
                }
                L.showShort(msg)
                DataManager.clearAllRemoteCmdListCache()
                QuaririaSecureKeyManager.logout()
                //清除各个授权的缓存
                try {
                    UMShareAPI.get(this@MainTabActivity).deleteOauth(
                        this@MainTabActivity,
                        SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform, null
                    )
                    UMShareAPI.get(this@MainTabActivity).deleteOauth(
                        this@MainTabActivity,
                        SHARE_MEDIA.QQ.toSnsPlatform().mPlatform, null
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                PrefUtils.put("IS_OUT", false)
                // All activities are finished first, and CLEAR_TASK with NEW_TASK starts
                // LoginActivity as the root of a new task.
                AppManager.getAppManager().finishAllActivity()
                startActivity(intentFor<LoginActivity>().apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
        })
        // Receives Bluetooth adapter state changes for as long as this activity lives.
        val makeFilters = IntentFilter()
        makeFilters.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(blueStatusReceiver, makeFilters)
    }

    private fun bindBottomNavigationInsets() {
        // Runs each time insets are dispatched, so the bar follows changes in system bar height;
        // the insets are returned unconsumed for other views.
        ViewCompat.setOnApplyWindowInsetsListener(navigation) { _, insets ->
            updateBottomNavigationLayout(insets.systemWindowInsetBottom)
            insets
        }
        ViewCompat.requestApplyInsets(navigation)
    }

    private fun updateBottomNavigationLayout(bottomInsetPx: Int) {
        // A negative inset is clamped to 0, so the bar is never shorter than its 60 dp base.
        val safeBottomInsetPx = bottomInsetPx.coerceAtLeast(0)
        navigation.layoutParams = navigation.layoutParams.apply {
            height = bottomNavigationBaseHeightPx + safeBottomInsetPx
        }
        // The bottom padding equals the inset, which keeps the icons above the system bar while
        // the bar's background reaches under it.
        navigation.setPadding(
            navigation.paddingLeft,
            bottomNavigationTopPaddingPx,
            navigation.paddingRight,
            safeBottomInsetPx
        )
    }

    /**
     * Truncates rather than rounds: 4 dp at density 2.625 is 10.5, stored as 10 px.
     */
    private fun dp(value: Float): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Unlike the http_error path, this also nulls the cached user and login beans, clears JPush
     * notifications, passes pushModel to LoginActivity as force_logout, and finishes only this
     * activity rather than all of them.
     */
    private fun forceBeenLogout(pushModel: PushModel? = null) {
        L.i("=== force logout ===")
        this.eventId("050503B")
        hideDialog()
        DataManager.clearAllRemoteCmdListCache()
        DataManager.userInfoBean = null
        DataManager.loginInfoBean = null
        QuaririaSecureKeyManager.logout()
        //清除各个授权的缓存
        try {
            UMShareAPI.get(this).deleteOauth(
                this,
                SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform, null
            )
            UMShareAPI.get(this).deleteOauth(
                this,
                SHARE_MEDIA.QQ.toSnsPlatform().mPlatform, null
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        JPushInterface.clearAllNotifications(this)
        PrefUtils.put("IS_OUT", false)
        startActivity(
            intentFor<LoginActivity>("force_logout" to pushModel).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
        finish()
    }

    private fun onJpushMessageReceived(pushModel: PushModel) {
        L.write("jpush get:${pushModel.eventMessageType}#${pushModel.messageType}")
        // Any other type, null included, only logs a warning.
        when (pushModel.eventMessageType) {
            "2" -> {
                willGoToNaviRoute(pushModel.location)
            }
            "5" -> {
                // Types 5 and 6 are re-posted unchanged on their own RxBus tags for whichever
                // screens subscribe to them.
                RxBus.getDefault().post(pushModel, "OTA_UPDATE")
            }
            "6" -> {
                RxBus.getDefault().post(pushModel, "EXAM_UPDATE")
            }
            else -> {
                Log.w("MainTab", "jdoe unsupported message type")
            }
        }
    }

    private fun willGoToNaviRoute(pointStr: String?) {
        L.write("willGoToNaviRoute:${pointStr}")
        // Expects "lat,lon": "31.23,121.47" gives lat 31.23 and lon 121.47; an empty string or any
        // other count of parts returns without a dialog.
        if(TextUtils.isEmpty(pointStr)){
            return
        }
        val pointArr = pointStr?.split(",")
        if (pointArr?.size != 2) return
        // A part that is not a number throws NumberFormatException, which is caught below, so no
        // dialog appears.
        try {
            val lat = java.lang.Double.parseDouble(pointArr[0])
            val lon = java.lang.Double.parseDouble(pointArr[1])
            showCommonAlertDialog(
                getString(R.string.last_kilometer_navi),getString(R.string.last_kilometer_navi_enable)){
                // Longitude is passed before latitude here, the reverse of the order in the pushed
                // string.
                MapAlertChooser.displayWindowForNaviWalking(this, lon, lat, "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dataObserver() {
        // Any emission, whatever its value, forces a logout.
        loginViewModel.exitbaseModel.observe(this, Observer {
            forceBeenLogout()
        })
        userInfoViewModel.submitFile.observe(this, Observer {
            it?.let {
                // Builds the automatic log-upload record from the uploaded file's path, the
                // default car and the saved phone number; missing car fields go in as null and a
                // missing phone number as an empty string.
                val userInfo = PrefUtils.get("UserInfo", UserInfoBean())
                val maps = hashMapOf(
                    "description" to "自动上传",
                    "isUploadLog" to true,
                    "logUrl" to it.data.path,
                    "modelId" to DataManager.defaultCarInfoBean?.vehicleId,
                    "modelName" to DataManager.defaultCarInfoBean?.modelName,
                    "phoneNumber" to (userInfo?.data?.phoneNumber ?: ""),
                    "picUrls" to null,
                    "type" to 1,
                    "terminal" to 1,
                    "vin" to DataManager.defaultCarInfoBean?.vin
                )
                userInfoViewModel.submitAutoUploadFile(ToJsonFactory.toJson(maps))
            }
        })
    }

    override fun bindEvent() {
    }

    override fun getNetData() {
        if(!BaseApplication.experienceMode){
            var pushId = JPushInterface.getRegistrationID(this)
            // With no registration id yet, binding is skipped and the log below is not reached.
            if (pushId.isNullOrEmpty()) {
                return
            }
            val userId = DataManager.userInfoBean?.data?.id
            userInfoViewModel.bindPush(
                ToJsonFactory.toJson(
                    hashMapOf(
                        "accountId" to userId,
                        "deviceId" to DeviceInfoUtil.getDeviceId(),
                        "devicePushId" to pushId,
                        "deviceType" to "android"
                    )
                )
            )
        }
        // Also reached in experience mode, where no binding is attempted.
        Log.w(
            "tag2",
            "jdoe bindPush: userId=${DataManager.userInfoBean?.data?.id}#${DeviceInfoUtil.getDeviceId()}#pushId=${JPushInterface.getRegistrationID(
                this
            )}"
        )
    }


    /**
     * Shows the given fragment and hides every other visible fragment in one transaction; a
     * fragment is added, tagged with its class simple name, only the first time, so switching tabs
     * keeps each fragment's state.
     */
    private fun addFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        for (currentFragment in fragments) {
            if (currentFragment !== fragment && !currentFragment.isHidden) {
                transaction.hide(currentFragment)
            }
        }
        if (fragments.contains(fragment)) {
            if (fragment.isHidden) {
                transaction.show(fragment)
            }
        } else {
            fragments.add(fragment)
            transaction.add(R.id.content, fragment, fragment.javaClass.simpleName)
        }
        transaction.commit()
    }


    /**
     * Fragments already added to R.id.content, in the order they were first shown; addFragment
     * appends to it and nothing removes from it.
     */
    private var fragments: MutableList<Fragment> = ArrayList()

    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_car -> {
                    addFragment(carFragment)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_service -> {
                    addFragment(serviceFragment)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_mine -> {
                    addFragment(mineFragment)
                    return@OnNavigationItemSelectedListener true
                }
            }
            // Returning false for any other item leaves the current selection unchanged.
            false
        }



    /**
     * Reselecting a tab does nothing; because this listener is set, a reselect is not passed to
     * the selected listener either.
     */
    private val mOnNavigationItemReselectedListener =
        BottomNavigationView.OnNavigationItemReselectedListener { item ->
            when (item.itemId) {
                R.id.navigation_car -> {

                }
                R.id.navigation_mine -> {

                }
                R.id.navigation_service -> {

                }
            }
        }

    private fun handlePayDeepLinkIfNeeded(intent: Intent?) {
        val uri = intent?.data ?: return
        // Only an ACTION_VIEW intent whose data uses the mall scheme opens the mall page; any
        // other intent is ignored.
        if (intent.action != Intent.ACTION_VIEW || uri.scheme != "pay.mall.example") {
            return
        }
        // When an existing mall page is brought back, no new page is started.
        if (H5Activity.reopenTrafficMallIfExists()) {
            return
        }
        val config = H5PageConfig(
            url = TrafficMallUrls.index,
            title = "流量商城",
            headerRightAction = H5HeaderAction(
                iconRes = R.mipmap.profile_icon,
                url = TrafficMallUrls.orders,
                title = "订单管理"
            ),
            includeVehicleOnlineStatus = true,
            pageKey = "traffic_mall"
        )
        startActivity(H5Activity.createIntent(this, config))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // repeatCount 0 ignores auto-repeat from a held key, so holding back counts as one press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            exit()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * The first press, or a press more than 2000 ms after the last hint, shows a hint and records
     * the time; a press within 2000 ms logs out the secure-key session and exits. Presses at 0 and
     * 1500 ms exit; presses at 0 and 2500 ms only show the hint again.
     */
    private fun exit() {
        //判断当前时间与按下的时间相差
        if (System.currentTimeMillis() - mExitTime > 2000) {
            //如果大于两秒，提示用户再次点击
            L.showShort("再按一次退出应用")
            //赋值给mExitTime
            mExitTime = System.currentTimeMillis()
        } else {
            QuaririaSecureKeyManager.logout()
            AppManager.getAppManager().AppExit(this)
        }
    }

    private fun showPushDialog(title: String?, content: String?) {
        showCommonAlertDialog(title,content,null,"知道了",false)
    }

    override fun onDestroy() {
        super.onDestroy()
        L.i("exit")
        isForeground = false
        RxBus.getDefault().unregister(this)
        // Pairs with registerReceiver in initData.
        unregisterReceiver(blueStatusReceiver)
        if (!BaseApplication.experienceMode) {
            userInfoViewModel.stopAutoUploadJob()
        }
    }
}
