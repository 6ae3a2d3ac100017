/*
 * Runs the settings screen: it shows or hides options based on the cached remote-command list and
 * the login mode, and sends switch changes to CarsManageViewModel. LiveData observers write the
 * server state back into the switches. Logout goes through loginViewModel.exitLogin, and its
 * response in exitbaseModel clears local state and restarts at LoginActivity in a fresh task. The
 * journey switch is read in initData, changed through journeyCheckedListener, and then read again,
 * so each change ends with a round trip to the server.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton

import cn.com.welsavo.aifengxing.extensions.eventId

import com.quariria.key.QuaririaSecureKeyManager
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.AppManager
import com.nx.kv.commonutils.DeviceInfoUtil
import com.nx.kv.commonutils.NetWorkUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.activity_setting.*

import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity() {
    /**
     * The ViewModel is created on first access and bound to this activity through setView; NONE is
     * used because it is only touched from lifecycle callbacks on the main thread.
     */
    private val loginViewModel: LoginViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(LoginViewModel::class.java).apply {
            setView(this@SettingActivity)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        topBar?.setTitle("设置")
        setStatisticsId("0505P")
        // These null checks are what make the !! on the next line hold. setting_time is only ever
        // shown here, so if no tbox item has one of the six codes it keeps its layout visibility.
        if (DataManager.defaultCarInfoBean != null && DataManager.remoteCmdListModel != null && DataManager.remoteCmdListModel?.data != null && DataManager.remoteCmdListModel?.data?.tbox != null) {
            for (item in DataManager.remoteCmdListModel?.data!!.tbox!!) {
                //只有有限的cmdcode 才会显示日期配置按钮
                when (item.cmdCode) {
                    "00005",
                    "00006",
                    "00016",
                    "00017",
                    "00018",
                    "00019" -> setting_time.show()
                }
            }
        }
        loginViewModel.hideStatus()
        // Gets the first journey-switch state; the answer arrives in journeySwitchLiveData inside
        // dataObserver.
        carsManageViewModel.getCarJourneySwitch( DataManager.carRealTimeBean?.energyType,DataManager.defaultCarInfoBean?.vin)
    }

    override fun bindEvent() {
        reset_safecode.click {
            eventId("050501B")
            // In experience mode the button only shows a toast and never navigates.
            if (!BaseApplication.experienceMode) {
                realName {
                    startActivity<ResetSafeActivity>()
                }
            } else {
                L.showShort("请先登录，体验模式不可用")
            }
        }

        exit_app.click {
            showExitDialog("")
        }

        setting_time.click {
            if (!BaseApplication.experienceMode) {
                startActivity<SettingTimeActivity>()
            } else {
                L.showShort("请先登录，体验模式不可用")
            }
        }
        switch_last_kilometer.click {
            carsManageViewModel.putLastKilometerConfig(DataManager.loginInfoBean?.data?.hash)
        }
        written_off.click {
            // Cancelling the account is handled the same way as exiting: experience mode has no
            // server session, so it just restarts at login; otherwise it calls logout().
            showCommonAlertDialog(message = "是否注销当前账号") {
                if (BaseApplication.experienceMode) {
                    //体验模式,直接跳转登录页
                    PrefUtils.put("IS_OUT", false)
                    AppManager.getAppManager().finishAllActivity()
                    val intent1 = Intent(this, LoginActivity::class.java)
                    // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with
                    // FLAG_ACTIVITY_NEW_TASK, so LoginActivity becomes the only activity in the
                    // task.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent1)
                } else {
                    logout()
                }
            }
        }
        feedback.click {
            if (!BaseApplication.experienceMode) {
                startActivity(Intent(this, FeedBackActivity::class.java))
            } else {
                L.showShort("请先登录，体验模式不可用")
            }
        }
        // This listener is detached and reattached by the journeySwitchLiveData observer whenever
        // the switch is updated from code.
        switch_journey.setOnCheckedChangeListener(journeyCheckedListener)
    }

    override fun dataObserver() {
        // Fires when the exitLogin response arrives. It clears the command cache and the key
        // manager before leaving. The WeChat and QQ auth deletions are inside try, so an exception
        // there still lets the restart happen.
        loginViewModel.exitbaseModel.observe(this, Observer {
            eventId("050503B")
            hideDialog()
            DataManager.clearAllRemoteCmdListCache()
            QuaririaSecureKeyManager.logout()
            try {
                UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform, null)
                UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ.toSnsPlatform().mPlatform, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            PrefUtils.put("IS_OUT", false)
            AppManager.getAppManager().finishAllActivity()
            val intent = Intent(this, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        })
        // A null value leaves the switch as it is.
        carsManageViewModel.lastKilometerEnable.observe(this@SettingActivity, Observer {
            if(it!=null){
                switch_last_kilometer.isChecked = it
                Log.w("TAG","jdoe lastKilometerEnable:$it")
            }
        })
        carsManageViewModel.sendToCarEnable.observe(this@SettingActivity, Observer {
            val isOpen = it?: false
            // The layout is set to GONE for every emitted value; isOpen is only written to the
            // log.
            last_kilometer_layout.visibility = View.GONE
            Log.w("SettingActivity","jdoe sendToCar enable:$isOpen")
        })
        loginViewModel.hideWrittenOff.observe(this, Observer {
            // Both null and false show the button.
            if (it == true) {
                written_off.gone()
            } else {
                written_off.show()
            }
        })
        carsManageViewModel.journeySwitchLiveData.observe(this@SettingActivity, Observer {
            hideDialog()
            // Without detaching the listener, setting isChecked would call onCheckedChanged and
            // send another config request, which would refresh the state again and loop. For
            // example, status 1 checks the switch, while a null data or any other status unchecks
            // it.
            switch_journey.setOnCheckedChangeListener(null)
            switch_journey.isChecked = it?.data?.status ==1
            switch_journey.setOnCheckedChangeListener(journeyCheckedListener)
        })
    }

    override fun getNetData() {
        //登录下才会去拉取车型配置
        if (!BaseApplication.experienceMode && NetWorkUtils.hasNetwork(context)) {
            DataManager.defaultCarInfoBean?.modelCode?.let {
                carsManageViewModel.getVehicleModelConfig(it)
            }
        }
    }

    private val carsManageViewModel: CarsManageViewModel  by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).apply {
            setView(this@SettingActivity)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    private fun showExitDialog(titleMessage: String?) {
        showCommonAlertDialog(titleMessage, "是否退出当前登录") {
            if (BaseApplication.experienceMode) {
                //体验模式,直接跳转登录页
                PrefUtils.put("IS_OUT", false)
                AppManager.getAppManager().finishAllActivity()
                val intent = Intent(this, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else {
                logout()
            }
        }

    }
    /**
     * A change shows a progress dialog and sends 1 for checked or 0 for unchecked. The callback
     * then reads the state again, and the dialog is hidden by the journeySwitchLiveData observer.
     */
    private val journeyCheckedListener = object :CompoundButton.OnCheckedChangeListener{
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            showDialog("")
            //配置开关
            carsManageViewModel.configCarJourneySwitch(DataManager.defaultCarInfoBean?.vin,if(isChecked) 1 else 0){
                //重新获取状态
                carsManageViewModel.getCarJourneySwitch(DataManager.carRealTimeBean?.energyType,DataManager.defaultCarInfoBean?.vin)
            }
        }

    }

    /**
     * Sends token, hash and device id as JSON; if loginInfoBean is missing, token and hash go as
     * null. The "退出中" dialog is closed in the exitbaseModel observer.
     */
    internal fun logout() {
        showDialog("退出中")
        loginViewModel.exitLogin(ToJsonFactory.toJson(hashMapOf(
                "token" to DataManager.loginInfoBean?.data?.token,
                "hash" to DataManager.loginInfoBean?.data?.hash,
                "deviceId" to  DeviceInfoUtil.getDeviceId())))
    }
}
