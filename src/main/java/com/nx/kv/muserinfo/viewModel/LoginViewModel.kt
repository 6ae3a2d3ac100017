/*
 * Wraps the app's login, verification-code, third-party account, vehicle and certificate requests.
 * Each method gets a Retrofit service from RetrofitManager for a base URL, composes
 * XApi.getScheduler (and sometimes XApi.getApiTransformer), and subscribes with an ApiSubscriber.
 * Results go to one of three places: a MutableLiveData field that the screen observes, a
 * caller-supplied callback, or an RxBus event on the "pki_message" tag. The LiveData fields are
 * the only state the methods share. Calls do not depend on each other and can be made in any
 * order.
 */
package com.nx.kv.muserinfo.viewModel

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import android.util.Log

import com.android.icore.ALog
import com.blankj.rxbus.RxBus
import com.solbedor.libpki.util.PkiEvent
import com.nx.kv.baselibrary.log.L
import com.nx.kv.muserinfo.http.ApiService
import com.nx.kv.muserinfo.model.HideBean
import com.nx.kv.muserinfo.model.LoginBean
import com.nx.kv.muserinfo.model.NewCertificate
import com.nx.kv.muserinfo.model.QqInfoItem
import com.nx.kv.muserinfo.model.RealnameModel
import com.nx.kv.muserinfo.model.SinaInfoItem
import com.nx.kv.muserinfo.model.WxInfoItem
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel

import okhttp3.RequestBody

/**
 * Every onSuccess assigns LiveData through value (setValue), which must run on the main thread.
 * The scheduler composed before subscribe has to deliver results there.
 */
class LoginViewModel : BaseViewModel(){

    /**
     * Written by goPhoneLogin, uploadThirdData and bindThirdData. One observer therefore handles
     * all three login routes and cannot tell which call produced the value.
     */
    var loginBean = MutableLiveData<LoginBean>()
    /**
     * Set only when checkVerify succeeds. Its failures publish nothing, so observers keep the
     * previous value.
     */
    var checkVerifybaseModel = MutableLiveData<BaseModel>()
    var exitbaseModel = MutableLiveData<BaseModel>()
    var getVerifybaseModel = MutableLiveData<BaseModel>()
    var wxInfoItem = MutableLiveData<WxInfoItem>()
    var qqInfoItem = MutableLiveData<QqInfoItem>()
    var sinaInfoItem = MutableLiveData<SinaInfoItem>()
    /**
     * Becomes true only when vehicleLogin gets a response whose code is exactly "000000". Any
     * other code, or a network failure, sets it to false.
     */
    var loginState = MutableLiveData<Boolean>()
    /**
     * Set only by hideStatus: true when the returned data equals 1, otherwise false.
     */
    var hideWrittenOff = MutableLiveData<Boolean>()

    /**
     * 手机登录
     */
    fun goPhoneLogin(requestBody: RequestBody) {
        // The service is looked up by the "preset_pki" key rather than a URL. Both transformers
        // are applied, and a failure leaves loginBean untouched.
        RetrofitManager.getInstance().getApiService("preset_pki", ApiService::class)
                .goPhoneLogin(requestBody)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object : ApiSubscriber<LoginBean>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: LoginBean) {
                        loginBean.value = model
                    }

                })
    }

    /**
     * 退出登录
     */
    fun exitLogin(requestBody: RequestBody) {
        // The base URL comes from BaseUrlUtils.toUserCenterBaseUrl, the same helper used by
        // vehicleLogin, jugeVehicleRealName and hideStatus. A success shows a message and then
        // publishes to exitbaseModel.
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toUserCenterBaseUrl("https://api-tsp1.example"), ApiService::class)
                .exitLogin(requestBody)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object : ApiSubscriber<BaseModel>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: BaseModel) {
                        L.showShort("退出登录成功")
                        exitbaseModel.value = model
                    }
                })
    }

    /**
     * 获取验证码
     */
    fun getVerify(phoneNumber: String?, type: String) {
        // The dialog opened here is hidden again in both onFail and onSuccess, so every outcome
        // closes it.
        v?.showDialog()
        RetrofitManager.getInstance().getApiService("preset_pki", ApiService::class)
                .getVerify(phoneNumber, type)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object : ApiSubscriber<BaseModel>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: BaseModel) {
                        v?.hideDialog()
                        L.showShort("验证码获取成功")
                        getVerifybaseModel.value = model
                    }

                })
    }

    /**
     * 校验验证码
     */
    fun checkVerify(requestBody: RequestBody) {
        v?.showDialog()
        // The base URL comes from toGenericDomainBaseUrl. Checking a code therefore goes to a
        // different service than getVerify, which requests the code through the "preset_pki" key.
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toGenericDomainBaseUrl("https://api-tsp1.example"), ApiService::class)
                .checkVerify(requestBody)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object : ApiSubscriber<BaseModel>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: BaseModel) {
                        v?.hideDialog()
                        checkVerifybaseModel.value = model
                    }

                })
    }

    /**
     * 微信以后所需数据
     */
    @SuppressLint("CheckResult")
    fun getWxData(access_token: String?, openid: String?) {
        // This and the next two third-party lookups compose only the scheduler, without the API
        // transformer used by the other calls. Each success is logged and then published to its
        // own LiveData field.
        RetrofitManager.getInstance().getApiService("https://third_api", ApiService::class)
                .getWXData(access_token, openid)
                .compose(XApi.getScheduler())
                .subscribe(object : ApiSubscriber<WxInfoItem>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: WxInfoItem) {
                        L.i(model.toString())
                        wxInfoItem.value = model
                    }

                })
    }

    /**
     * QQ以后所需数据
     */
    @SuppressLint("CheckResult")
    fun getQQData(access_token: String?, oauth_consumer_key: String?, openid: String?) {
        // Same pattern as getWxData, with an extra oauth_consumer_key argument passed through
        // unchanged.
        RetrofitManager.getInstance().getApiService("https://third_api", ApiService::class)
                .getQQData(access_token, oauth_consumer_key, openid)
                .compose(XApi.getScheduler())
                .subscribe(object : ApiSubscriber<QqInfoItem>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: QqInfoItem) {
                        L.i(model.toString())
                        qqInfoItem.value = model
                    }

                })
    }

    /**
     * 新浪以后所需数据
     */
    @SuppressLint("CheckResult")
    fun getSinaData(access_token: String?, uid: String?) {
        // Same pattern as getWxData, with the account keyed by uid instead of openid.
        RetrofitManager.getInstance().getApiService("https://third_api", ApiService::class)
                .getSinaData(access_token, uid)
                .compose(XApi.getScheduler())
                .subscribe(object : ApiSubscriber<SinaInfoItem>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: SinaInfoItem) {
                        L.i(model.toString())
                        sinaInfoItem.value = model
                    }

                })
    }

    /**
     * 上传第三方数据
     */
    @SuppressLint("CheckResult")
    fun uploadThirdData(requestBody: RequestBody){
        // Publishes to loginBean just like goPhoneLogin, so the observer for phone login also
        // receives this result.
        RetrofitManager.getInstance().getApiService("preset_pki", ApiService::class)
                .uploadThirdData(requestBody)
                .compose(XApi.getScheduler())
                .subscribe(object : ApiSubscriber<LoginBean>(){
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: LoginBean) {
                        L.i(model.toString())
                        loginBean.value = model
                    }

                })
    }

    /**
     * 绑定第三方账号
     */
    @SuppressLint("CheckResult")
    fun bindThirdData(requestBody: RequestBody){
        // Unlike uploadThirdData, a failure here also shows the error message to the user.
        RetrofitManager.getInstance().getApiService("preset_pki", ApiService::class)
                .bindThirdData(requestBody)
                .compose(XApi.getScheduler())
                .subscribe(object : ApiSubscriber<LoginBean>(){
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                        L.showShort(error.message)
                    }

                    override fun onSuccess(model: LoginBean) {
                        L.i(model.toString())
                        loginBean.value = model
                    }

                })
    }
    /**
     * 车辆登录
     */
    fun vehicleLogin(requestBody: RequestBody) {
        // A successful HTTP call is still checked by its code. For example, a code of "000001"
        // takes the else branch, shows the description, and sets loginState to false.
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toUserCenterBaseUrl("https://api-tsp1.example"), ApiService::class)
                .vehicleLogin(requestBody)
                .compose(XApi.getScheduler())
                .subscribe(object : ApiSubscriber<BaseModel>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                        L.showShort(error.message)
                        loginState.value = false
                    }

                    override fun onSuccess(model: BaseModel) {
                        if (model.code == "000000") {
                            loginState.value = true
                        } else {
                            v?.hideDialog()
                            // If the server sends no description, the fixed fallback text is shown
                            // instead.
                            L.showShort(model.description ?: "请求失败")
                            loginState.value = false
                        }
                    }
                })
    }



    /**
     * 判断车辆是否实名认证
     */
    fun jugeVehicleRealName(vin: String, callback: ((flag: Boolean) -> Unit)?) {
        // The optional callback is invoked once per request. It receives true only when data
        // equals 1. A network failure also gives false, so the caller cannot tell "not verified"
        // apart from "request failed".
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toUserCenterBaseUrl("https://api-tsp1.example"), ApiService::class)
                .queryVehicleIsRealName(vin)
                .compose(XApi.getScheduler())
                .subscribe(object : ApiSubscriber<RealnameModel>() {
                    override fun onSuccess(model: RealnameModel) {
                        callback?.invoke(model.data == 1)
                    }

                    override fun onFail(error: NetError) {
                        callback?.invoke(false)
                    }
                })
    }

    /**
     * 是否注销
     */
   fun hideStatus(){
       // Only a success updates hideWrittenOff. On failure it keeps its previous value.
       RetrofitManager.getInstance().getApiService(BaseUrlUtils.toUserCenterBaseUrl("https://api-tsp1.example"), ApiService::class)
               .hideStatus()
               .compose(XApi.getScheduler())
               .subscribe(object : ApiSubscriber<HideBean>(){
                   override fun onSuccess(model: HideBean) {
                       hideWrittenOff.value = model.data == 1
                   }

                   override fun onFail(error: NetError) {

                   }

               })
    }

    /***
     * 申请新证书
     * */
    fun applyNewCertificate(requestBody: RequestBody) {
        // Results are posted on RxBus under the "pki_message" tag instead of LiveData. The apply
        // success and failure codes differ from the query codes, so one subscriber to the tag can
        // tell all four outcomes apart. A failure event carries only error.message; a success
        // event carries the whole NewCertificate.
        RetrofitManager.getInstance().getApiService("preset_pki", ApiService::class)
            .applyNewCertificate(requestBody)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<NewCertificate>(){
                override fun onFail(error: NetError) {
                    // Failures are logged through ALog, while the success path below uses
                    // android.util.Log.
                    ALog.w("APP_TAG", "apply onFail: ${error}")
                    RxBus.getDefault().post(PkiEvent(164, error.message), "pki_message")
                }

                override fun onSuccess(model: NewCertificate) {
                    Log.w("APP_TAG", "apply onSuccess: ${model.data?.resultCode}")
                    RxBus.getDefault().post(PkiEvent(162, model), "pki_message")
                }
            })
    }

    /***
     * 查询已有证书
     * */
    fun queryExistCertificate(requestBody: RequestBody) {
        // Mirrors applyNewCertificate, with its own pair of event codes and the same "pki_message"
        // tag.
        RetrofitManager.getInstance().getApiService("preset_pki", ApiService::class)
            .queryPkiInfo(requestBody)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<NewCertificate>(){
                override fun onFail(error: NetError) {
                    ALog.w("APP_TAG", "query onFail: ${error}")
                    RxBus.getDefault().post(PkiEvent(165, error.message), "pki_message")
                }

                override fun onSuccess(model: NewCertificate) {
                    Log.w("APP_TAG", "query onSuccess: ${model.data?.resultCode}")
                    RxBus.getDefault().post(PkiEvent(163, model), "pki_message")
                }
            })
    }

}
