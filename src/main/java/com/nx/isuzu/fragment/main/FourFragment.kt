/*
 * Shows the signed-in user's profile page: a masked phone number, nickname, avatar, app version
 * and the default vehicle's VIN, with rows that open profile, vehicle, phone, about, settings and
 * a web customer-service chat. User info comes from UserInfoViewModel's network call, or in
 * experience mode from a bundled JSON file. Both paths set the userInfoBean LiveData, whose
 * observer copies the value into DataManager and redraws the page through setMineInfo.
 * Pull-to-refresh and becoming visible again both go through refresh, which turns the spinner on
 * and calls getNetData; hideProgress turns it off once data arrives.
 */
package com.nx.isuzu.fragment.main

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle

import cn.com.welsavo.aifengxing.extensions.textOrDefault

import com.nx.isuzu.R
import com.nx.isuzu.activity.AboutActivity
import com.nx.isuzu.activity.CarManagerActivity
import com.nx.isuzu.activity.ModifyPhoneActivity
import com.nx.isuzu.activity.MyInfoActivity
import com.nx.isuzu.activity.SettingActivity
import com.nx.isuzu.activity.WebActivity
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.testMap.MyUserSdkLoginActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.ThirdFragmentViewModel
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.clickExperienceMode
import com.nx.kv.commonextensions.setEText
import com.nx.kv.commonutils.AppVersionInfoUtil
import com.nx.kv.commonutils.GlideUtils
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.muserinfo.model.UserInfoBean
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.nx.kv.muserinfo.viewModel.UserInfoViewModel

import kotlinx.android.synthetic.main.main_four_fragment_layout.*

import org.jetbrains.anko.support.v4.startActivity

class FourFragment : BaseLazyFragment() {
    /**
     * Created on first use with no locking, so it must only be touched from the main thread; the
     * ViewModel is scoped to this fragment and receives it through setView.
     */
    private val userInfoViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(UserInfoViewModel()::class.java)
            .apply { setView(this@FourFragment) }
    }

    private val loginViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(LoginViewModel::class.java).apply { setView(this@FourFragment) }
    }

    override fun initData(savedInstanceState: Bundle?) {
        head_image.clickExperienceMode {
            startActivity<MyInfoActivity>()
        }
        car_manage.click {
            startActivity<CarManagerActivity>("flag" to "FourFragment")
        }
        modify_phone.clickExperienceMode {
            startActivity<ModifyPhoneActivity>()
        }
        about.click {
            startActivity<AboutActivity>()
        }
        setting.click {
            startActivity<SettingActivity>()
        }
        customer_service.click {
            // Falls back to an empty hash when no user info has been loaded yet.
            val hash = DataManager.userInfoBean?.data?.hash ?: ""
            // Experience mode only shows a toast, so the chat page never opens there.
            if (BaseApplication.experienceMode) {
                L.showShort("该功能暂不支持体验版")
            } else {
                startActivity<WebActivity>(
                    "src" to ThirdFragmentViewModel.generateUdeskImUrl(
                        hash,
                        "UDESK_APP_KEY_PLACEHOLDER"
                    )
                )
            }
        }
        // Draws whatever DataManager already holds before any reload, then turns the refresh
        // spinner on.
        setMineInfo()
        initRefreshLayout()
        setStatisticsId("05P")
    }

    override fun initRecyclerView() {
        L.i(JsonUtils.toJson(DataManager.userInfoBean))
    }

    override fun bindEvent() {
        update_info.text = "v" + AppVersionInfoUtil.getVersionName() + "-" + AppVersionInfoUtil.getVersionCode()
        licensePlate.setEText(DataManager.defaultCarInfoBean?.vin)
    }

    override fun dataObserver() {
        // The dialog closes for every login result, but the success toast appears only when the
        // value is true; false or null just closes it.
        loginViewModel.loginState.observe(this, Observer {
            hideDialog()
            if (it == true) {
                L.showShort("车机登录成功")
            }
        })
        userInfoViewModel.userInfoBean.observe(this, Observer {
            // The value goes into DataManager first because setMineInfo reads only from there; the
            // non-null assertion throws if null is posted.
            DataManager.userInfoBean = it!!
            setMineInfo()
            hideProgress()
        })

    }

    override fun getNetData() {
        // The network path needs the login hash, while experience mode sets the LiveData directly,
        // which runs the same observer as a real response.
        if (!BaseApplication.experienceMode) {
            userInfoViewModel.getUserInfo(DataManager.loginInfoBean?.data?.hash)
        } else {
            userInfoViewModel.userInfoBean.value =
                JsonUtils.parseObject(
                    JsonUtils.getJson("experiencedata/userinfo.json", activity),
                    UserInfoBean::class.java
                )
        }
    }

    /**
     * The user confirms first, and only then are the five permissions requested; the SDK login
     * page opens only when the request reports true, which RxPermissions does when every
     * permission is granted.
     */
    fun showExitDialog(titleMessage: String) {
        showCommonAlertDialog(
            titleMessage,
            "是否退出当前登录"
        ) {
            rxPermissions
                .request(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
                )
                .subscribe { granted ->
                    if (granted!!) {
                        // 已经获取权限
                        this.startActivity<MyUserSdkLoginActivity>()

                    } else {
                        // 未获取权限
                        L.showShort("亲，同意了权限才能更好的使用软件哦")
                    }
                }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the page is shown again, the version and VIN are redrawn and user info is
        // reloaded.
        if (!hidden) {
            update_info.text = "v" + AppVersionInfoUtil.getVersionName() + "-" + AppVersionInfoUtil.getVersionCode()
            licensePlate.setEText(DataManager.defaultCarInfoBean?.vin)
            refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        setMineInfo()
    }


    private fun setMineInfo() {
        // Masks characters 3 to 6, so "12345678901" becomes "123****8901"; a null number shows "-
        // -", and a number shorter than 7 characters makes replaceRange throw.
        userName.textOrDefault(DataManager.userInfoBean?.data?.phoneNumber?.replaceRange(3, 7, "****"), "- -")
        nickName.text = DataManager.userInfoBean?.data?.nickName?.trim()
        if (!BaseApplication.experienceMode) {
            // The same default head image is used both while loading and on error, so the view is
            // never left empty.
            GlideUtils.loadCircleImageViewHolderAndErr(
                DataManager.userInfoBean?.data?.headImgUrl,
                head_image,
                R.mipmap.image_general_head,
                R.mipmap.image_general_head
            )
        } else {
            head_image.setImageResource(R.mipmap.image_general_head)

        }
        update_info.text = "v" + AppVersionInfoUtil.getVersionName() + "-" + AppVersionInfoUtil.getVersionCode()
        licensePlate.setEText(DataManager.defaultCarInfoBean?.vin)
    }

    override fun getLayoutId(): Int = R.layout.main_four_fragment_layout

    private fun initRefreshLayout() {
        // The spinner starts on so the first load looks in progress until hideProgress runs.
        swipeLayout.isRefreshing = true
        swipeLayout.setColorSchemeResources(
            android.R.color.holo_green_dark,
            android.R.color.holo_blue_dark,
            android.R.color.holo_orange_dark
        )
        swipeLayout.setOnRefreshListener {
            refresh()
        }
    }


    private fun refresh() {
        swipeLayout.isRefreshing = true
        getNetData()
    }

    override fun hideProgress() {
        L.i("progress")
        // The safe call skips the update when the synthetic view lookup returns null, as it can
        // when no view exists.
        swipeLayout?.isRefreshing = false

    }
}
