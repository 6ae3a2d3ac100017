/*
 * Signs the user in through WeChat, QQ or Sina. Each button starts an OAuth check through
 * UMShareAPI, and the shared authListener shows a progress dialog, then passes the returned token
 * and id to LoginViewModel. dataObserver watches the view model's profile LiveData. For WeChat and
 * QQ it packs the profile, openId and device details into JSON for uploadThirdData, and it closes
 * the dialog when loginBean emits. openId is a field because the auth callback sets it and the
 * observers read it later.
 */
package com.nx.isuzu.testMap

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Button
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.DeviceInfoUtil
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

class MyUserSdkLoginActivity : BaseActivity() {
    /**
     * Set in onComplete: from uid for Sina, from openid for WeChat and QQ. It stays null until an
     * auth completes, and the upload observers send whatever value it holds then.
     */
    var openId: String? = null
    /**
     * Built on first use. setView gives this activity to the view model before any of its calls
     * run.
     */
    private val viewModel: LoginViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(LoginViewModel::class.java).apply {
            setView(this@MyUserSdkLoginActivity)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.my_user_info_sdklogin
    }

    override fun initData(savedInstanceState: Bundle?) {
        topBar?.setTitle("三方登录")
    }

    override fun getNetData() {

    }

    override fun bindEvent() {
        // All three buttons share authListener, so the platform passed here decides which branch
        // of each callback runs.
        findViewById<Button>(R.id.weixin_login).click { UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform, authListener) }
        findViewById<Button>(R.id.qq_login).click { UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.QQ.toSnsPlatform().mPlatform, authListener) }
        findViewById<Button>(R.id.sina_login).click { UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.SINA.toSnsPlatform().mPlatform, authListener) }
    }

    /**
     * Each callback picks its branch by platform.getName(). A name other than wxsession, sina or
     * qq matches no branch, so that callback shows no dialog, makes no request and shows no toast.
     */
    private var authListener = object : UMAuthListener {
        override fun onStart(platform: SHARE_MEDIA) {
            when (platform.getName()) {
                "wxsession" -> {
                    showDialog("微信登录中")
                }
                "sina" -> {
                    showDialog("新浪登录中")
                }
                "qq" -> {
                    showDialog("QQ登录中")
                }
            }
        }

        // The dialog stays open here and is closed only when loginBean emits. Keys differ by
        // platform: QQ's aid goes in as the union id. A missing key is passed on as null.
        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
            L.i("QQ")
            L.i(data.keys.toString())
            when (platform.getName()) {
                "wxsession" -> {
                    val accessToken = data["access_token"]
                    openId = data["openid"]
                    viewModel.getWxData(accessToken, openId)
                }
                "sina" -> {
                    val accessToken = data["access_token"]
                    openId = data["uid"]
                    viewModel.getSinaData(accessToken, openId)
                }
                "qq" -> {
                    val accessToken = data["access_token"]
                    openId = data["openid"]
                    val unionId = data["aid"]
                    viewModel.getQQData(accessToken, unionId, openId)
                }
            }
        }

        // Closes the dialog opened in onStart before the failure toast.
        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            hideDialog()
            when (platform.getName()) {
                "wxsession" -> {
                    L.showShort("微信登录失败了")
                }
                "sina" -> {
                    L.showShort("新浪登录失败了")
                }
                "qq" -> {
                    L.showShort("QQ登录失败了")
                }
            }
        }

        // Same order as onError: close the dialog, then show a cancel toast for the matching
        // platform.
        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            hideDialog()
            when (platform.getName()) {
                "wxsession" -> {
                    L.showShort("微信登录取消了")
                }
                "sina" -> {
                    L.showShort("新浪登录取消了")
                }
                "qq" -> {
                    L.showShort("QQ登录取消了")
                }
            }
        }
    }

    override fun dataObserver() {
        // Closes the progress dialog that onStart opened.
        viewModel.loginBean.observe(this, Observer {
            hideDialog()
        })
        viewModel.wxInfoItem.observe(this, Observer {
            // sex goes through toString(), so a null item or field is sent as the text "null". The
            // device and app fields are read again on each emission.
            viewModel.uploadThirdData(ToJsonFactory.toJson(hashMapOf(
                    "type" to "WX",
                    "openId" to openId,
                    "headImgUrl" to it?.headimgurl,
                    "nickName" to it?.nickname,
                    "sex" to it?.sex.toString(),
                    "province" to it?.province,
                    "city" to it?.city,
                    "deviceId" to DeviceInfoUtil.getDeviceId(),
                    "name" to Build.MANUFACTURER,
                    "brand" to Build.BRAND,
                    "model" to Build.MODEL,
                    "osVersion" to "Android-${Build.VERSION.SDK_INT}",
                    "appVersion" to BaseApplication.getBaseApplication().appVersion
            )))
        })
        viewModel.qqInfoItem.observe(this, Observer {
            // Unlike the WeChat map, gender is sent as is, so a null stays null, and the avatar
            // comes from figureurl_qq.
            viewModel.uploadThirdData(ToJsonFactory.toJson(hashMapOf(
                    "type" to "QQ",
                    "openId" to openId,
                    "headImgUrl" to it?.figureurl_qq,
                    "nickName" to it?.nickname,
                    "sex" to it?.gender,
                    "province" to it?.province,
                    "city" to it?.city,
                    "deviceId" to DeviceInfoUtil.getDeviceId(),
                    "name" to Build.MANUFACTURER,
                    "brand" to Build.BRAND,
                    "model" to Build.MODEL,
                    "osVersion" to "Android-${Build.VERSION.SDK_INT}",
                    "appVersion" to BaseApplication.getBaseApplication().appVersion
            )))
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the activity result on to UMShareAPI so it can finish the authorization started
        // by doOauthVerify.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
