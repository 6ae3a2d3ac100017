/*
 * Wraps five fence-service calls. Each method gets an ApiService from RetrofitManager, sends one
 * request, passes it through the XApi scheduler and API transformers, and subscribes with an
 * ApiSubscriber. A successful response is stored in that method's own MutableLiveData, which is
 * how results reach observers. A failure only calls hideDialog on v and changes no LiveData. The
 * methods share no state beyond these fields and can be called in any order.
 */
package com.nx.kv.mlocationinfo.viewModel

import android.arch.lifecycle.MutableLiveData

import com.nx.kv.baselibrary.log.L
import com.nx.kv.mlocationinfo.http.ApiService
import com.nx.kv.mlocationinfo.model.CityListModel
import com.nx.kv.mlocationinfo.model.CreateFenceModel
import com.nx.kv.mlocationinfo.model.FenceListModel
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel

import okhttp3.RequestBody

class CarsFenceViewModel : BaseViewModel() {
    /**
     * These fields are var, but observers stay attached to the instance they subscribed to, so
     * assigning a new MutableLiveData to a field would hide later results from them.
     */
    var cityListModel = MutableLiveData<CityListModel>()
    var createFenceModel = MutableLiveData<CreateFenceModel>()
    var fenceListModel = MutableLiveData<FenceListModel>()
    var carFenceBaseModel = MutableLiveData<BaseModel>()
    var modifyFenceBaseModel = MutableLiveData<BaseModel>()

    /**
     * Creates a fence from the given body. On success it calls L.showShort with a fixed message
     * and then publishes the returned CreateFenceModel.
     */
    fun createCarFence(requestBody: RequestBody) {
        RetrofitManager
            .getInstance()
            .getApiService(
                BaseUrlUtils.toFenceServiceBaseUrl("https://api-tsp1.vehicle.example"),
                ApiService::class
            )
            .createCarFence(requestBody)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<CreateFenceModel>() {
                // On failure createFenceModel keeps its old value, so observers get no signal. If
                // v is null, nothing happens.
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(model: CreateFenceModel) {
                    L.showShort("创建围栏成功")
                    // Setting value is allowed only on the main thread, so this depends on the
                    // scheduler transformer delivering results there.
                    createFenceModel.value = model
                }
            })
    }

    /**
     * Requests one page of fences. The arguments are forwarded without checks, so a null vin,
     * systemType or hash reaches ApiService as null.
     */
    fun getCarFenceList(
        type: String,
        name: String,
        pageIndex: Int,
        pageSize: Int,
        vin: String?,
        systemType: String?,
        hash: String?
    ) {
        RetrofitManager
            .getInstance()
            .getApiService(
                BaseUrlUtils.toFenceServiceBaseUrl("https://api-tsp1.vehicle.example"),
                ApiService::class
            )
            .getCarFenceList(type, name, pageIndex, pageSize, vin, systemType, hash)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<FenceListModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(model: FenceListModel) {
                    // Each page replaces the previous value rather than being appended, so an
                    // observer that walks through pages must merge them itself.
                    fenceListModel.value = model
                }
            })
    }

    /**
     * Deletes by id, and a null fenceId is passed on unchecked. Success goes to carFenceBaseModel,
     * which is kept apart from modifyFenceBaseModel so observers can tell a delete result from a
     * modify result even though both are BaseModel.
     */
    fun deleteCarFence(fenceId: String?) {
        RetrofitManager
            .getInstance()
            .getApiService(
                BaseUrlUtils.toFenceServiceBaseUrl("https://api-tsp1.vehicle.example"),
                ApiService::class
            )
            .deleteCarFence(fenceId)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(model: BaseModel) {
                    L.showShort("删除围栏成功")
                    carFenceBaseModel.value = model
                }
            })
    }

    /**
     * Both arguments may be null and are forwarded unchecked. Unlike create and delete, a
     * successful modify shows no message.
     */
    fun modifyCarFence(fenceId: String?, requestBody: RequestBody?) {
        RetrofitManager
            .getInstance()
            .getApiService(
                BaseUrlUtils.toFenceServiceBaseUrl("https://api-tsp1.vehicle.example"),
                ApiService::class
            )
            .modifyCarFence(fenceId, requestBody)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(model: BaseModel) {
                    modifyFenceBaseModel.value = model
                }
            })
    }

    /**
     * Each call sends a fresh request and overwrites cityListModel, so observers always receive
     * the latest list.
     */
    fun getCityList() {
        RetrofitManager
            .getInstance()
            .getApiService(
                BaseUrlUtils.toFenceServiceBaseUrl("https://api-tsp1.vehicle.example"),
                ApiService::class
            )
            .getCityList()
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<CityListModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(model: CityListModel) {
                    cityListModel.value = model
                }
            })
    }
}
