/*
 * Runs three network calls for a safe code: setting it, checking it, and checking whether one
 * exists. Each call builds an ApiService for the user-center base URL through RetrofitManager,
 * then passes the request through XApi's scheduler and a transformer. Each successful result goes
 * into that call's own MutableLiveData field, which observers watch. The calls share no state
 * beyond these fields, so they can be made in any order.
 */
package com.nx.kv.muserinfo.viewModel

import android.arch.lifecycle.MutableLiveData
import com.nx.kv.baselibrary.log.L
import com.nx.kv.muserinfo.http.ApiService
import com.nx.kv.muserinfo.model.CheckExistCode
import com.nx.kv.muserinfo.model.UserInfoBean
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel
import okhttp3.RequestBody

class SaveCodeViewModel : BaseViewModel(){
    /**
     * 用户信息数据
     * */
    var userInfoBean = MutableLiveData<UserInfoBean>()

    /**
     * 设置安全码
     */
    var setSafeCodebaseModel = MutableLiveData<BaseModel>()

    /**
     * 校验安全码
     */
    var checkSafeCodebaseModel = MutableLiveData<BaseModel>()

    /**
     *  检测安全码是否存在
     */
    var checkExistCodebaseModel = MutableLiveData<CheckExistCode>()

    /**
     * 设置安全码接口
     */
    fun setSaveCode(requestBody: RequestBody) {
        // run returns its last expression, the ApiService, so the chained call is made on that
        // service; the base URL and service are fetched again on every call.
        RetrofitManager.getInstance().run {
            //切换baseUrl
            val baseUrl = BaseUrlUtils.toUserCenterBaseUrl("https://api.vehicle-service.example")
            this.getApiService(baseUrl, ApiService::class)
            //请求
        }.setSaveCode(requestBody).compose(XApi.getScheduler()).compose(
            XApi.getApiTransformer()
        ).subscribe(object : ApiSubscriber<BaseModel>() {
            override fun onSuccess(module: BaseModel) {
                L.showShort("安全码设置成功")
                // Only success updates setSafeCodebaseModel; on failure this field is left
                // unchanged, so its observers receive no result.
                setSafeCodebaseModel.value = module
            }

            override fun onFail(error: NetError) {
                v?.hideDialog()
            }
        })
    }

    /**
     * 校验安全码
     */
    fun checkSaveCode(appid: String?, requestBody: RequestBody) {
        RetrofitManager.getInstance().run {
            //切换baseUrl
            val baseUrl = BaseUrlUtils.toUserCenterBaseUrl("https://api.vehicle-service.example")
            this.getApiService(baseUrl, ApiService::class)
            //请求
        }.checkSaveCode(appid, requestBody).compose(XApi.getScheduler()).compose(
            XApi.getApiTransformerNoFilter()
        ).subscribe(object : ApiSubscriber<BaseModel>() {
            override fun onSuccess(module: BaseModel) {
                checkSafeCodebaseModel.value = module
            }

            override fun onFail(error: NetError) {
                v?.hideDialog()
                // The failure is wrapped in a BaseModel carrying the error message and the error
                // type as code. Observers therefore see both outcomes through
                // checkSafeCodebaseModel and must tell them apart by code.
                checkSafeCodebaseModel.value =
                    BaseModel().also {
                        it.description = error.message
                        it.code = error.type.toString()
                    }
            }
        })
    }

    /**
     * 检测安全码
     * @param hash 待检测的值
     * @param onFailure 响应失败
     */
    fun checkExistCode(hash: String?, onFailure: (() -> Unit?)? = null) {
        RetrofitManager.getInstance().run {
            //切换baseUrl
            val baseUrl = BaseUrlUtils.toUserCenterBaseUrl("https://api.vehicle-service.example")
            this.getApiService(baseUrl, ApiService::class)
            //请求
        }.checkExitstCode(hash).compose(XApi.getScheduler()).compose(
            XApi.getApiTransformerNoFilter()
        ).subscribe(object : ApiSubscriber<CheckExistCode>() {
            override fun onSuccess(module: CheckExistCode) {
                // checkExistCodebaseModel is written only here, on success.
                checkExistCodebaseModel.value = module
            }

            override fun onFail(error: NetError) {
                v?.hideDialog()
                // Failure is reported only through the optional callback; when onFailure is null,
                // the caller gets no signal at all.
                onFailure?.let { it() }
            }
        })
    }
}
