/*
 * Sends vehicle-account requests and publishes each successful reply in its own LiveData field for
 * a screen to observe. The requests cover VIN checks, binding and unbinding a car, appeals and
 * their cancellation, plate changes, and car and appeal lookups. Every method follows one path:
 * get an ApiService for the same base URL from the RetrofitManager singleton, call one endpoint,
 * compose XApi's scheduler and a response transformer, and subscribe with an ApiSubscriber. The
 * methods share no state except those fields and need no call order, so a repeated call just
 * overwrites its field when the reply arrives. Failures never write to the fields; only three
 * methods pass the error to HttpExceptionHandler.
 */
package com.nx.isuzu.viewModel

import android.arch.lifecycle.MutableLiveData
import android.util.Log

import com.nx.isuzu.http.ApiService
import com.nx.isuzu.model.AppealCarModel
import com.nx.isuzu.model.AppealModel
import com.nx.isuzu.model.CarInfoModel
import com.nx.isuzu.model.CheckVinModel
import com.nx.isuzu.model.SaveUserVehicleModel
import com.nx.kv.baselibrary.log.L
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.HttpExceptionHandler
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel

import okhttp3.RequestBody

class AddCarViewModel : BaseViewModel() {
    /**
     * Each field holds the latest successful reply of one request method. No onFail writes to any
     * of them, so an observer sees no change when a request fails, and a value from an earlier
     * call stays in place.
     */
    var checkVinModel = MutableLiveData<CheckVinModel>()
    /**
     * This is separate from checkVinModel, so observers can tell a reply of checkVinInfo2 from one
     * of checkVinInfo even though both carry a CheckVinModel.
     */
    var checkVinModel2 = MutableLiveData<CheckVinModel>()
    var bindCarBaseModel = MutableLiveData<SaveUserVehicleModel>()
    var unBindCarBaseModel = MutableLiveData<BaseModel>()
    var appealCarModel = MutableLiveData<AppealCarModel>()
    var cancelAppealCarModel = MutableLiveData<BaseModel>()
    var licensePlateBaseModel = MutableLiveData<BaseModel>()
    var carInfoModel = MutableLiveData<CarInfoModel>()
    /**
     * This is declared val, unlike the other fields, so only its value can be replaced and never
     * the holder itself.
     */
    val appealModel: MutableLiveData<AppealModel> = MutableLiveData()

    fun checkVinInfo(vin: String?, hash: String?) {
        // Logs the VIN as given, before any request is made.
        L.i(vin)
        // The ApiService is looked up again on every call instead of being kept in a field. Every
        // method here passes the same base URL, so all of them reach one service.
        var apiService = RetrofitManager
            .getInstance()
            .getApiService(BaseUrlUtils.toUserVehicleLifecycleBaseUrl("https://api-tsp1.vehicle.example"), ApiService::class) as ApiService
        // This uses getApiTransformerNoFilter, as do checkVinInfo2 and bindCarInfo, while the
        // other five methods use getApiTransformer.
        apiService.checkVinInfo(vin, hash)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformerNoFilter())
            .subscribe(object : ApiSubscriber<CheckVinModel>() {
                // The error is neither stored nor passed to HttpExceptionHandler, so nothing
                // beyond hiding the dialog happens on failure.
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(t: CheckVinModel) {
                    // Assigning value is LiveData's main-thread setter, so this relies on the
                    // composed scheduler delivering the callback on the main thread.
                    checkVinModel.value = t
                }
            })
    }

    fun checkVinInfo2(vin: String?, hash: String?) {
        var apiService = RetrofitManager
            .getInstance()
            .getApiService(BaseUrlUtils.toUserVehicleLifecycleBaseUrl("https://api-tsp1.vehicle.example"), ApiService::class) as ApiService
        // This is the same call shape as checkVinInfo except for the fixed third argument "1", and
        // no VIN is logged first.
        apiService.checkVinInfo2(vin, hash, "1")
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformerNoFilter())
            .subscribe(object : ApiSubscriber<CheckVinModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(model: CheckVinModel) {
                    checkVinModel2.value = model
                }
            })
    }


    fun bindCarInfo(requestBody: RequestBody) {
        var apiService = RetrofitManager
            .getInstance()
            .getApiService(BaseUrlUtils.toUserVehicleLifecycleBaseUrl("https://api-tsp1.vehicle.example"), ApiService::class) as ApiService
        apiService.bindCarInfo(requestBody)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformerNoFilter())
            .subscribe(object : ApiSubscriber<SaveUserVehicleModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    // After the dialog is hidden, the error goes to the shared handler; only this
                    // method, appealCar and unBindCar do that.
                    HttpExceptionHandler.handle(error)
                }

                override fun onSuccess(t: SaveUserVehicleModel) {
                    bindCarBaseModel.value = t
                    // Writes the response code to the Android log at warning level under tag
                    // "TAG2", after the value has been set.
                    Log.w("TAG2", "devuser bind car code:" + t.code)
                }
            })
    }

    fun appealCar(requestBody: RequestBody) {
        var apiService = RetrofitManager
            .getInstance()
            .getApiService(BaseUrlUtils.toUserVehicleLifecycleBaseUrl("https://api-tsp1.vehicle.example"), ApiService::class) as ApiService
        // Unlike the VIN and bind calls, this request goes through getApiTransformer.
        apiService.appealCar(requestBody)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<AppealCarModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    HttpExceptionHandler.handle(error)
                }

                override fun onSuccess(t: AppealCarModel) {
                    appealCarModel.value = t
                }
            })
    }

    fun cancelAppealCar(appealId: String?) {
        var apiService = RetrofitManager
            .getInstance()
            .getApiService(BaseUrlUtils.toUserVehicleLifecycleBaseUrl("https://api-tsp1.vehicle.example"), ApiService::class) as ApiService
        apiService.cancelAppealCar(appealId)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                // A failed cancel leaves cancelAppealCarModel unchanged and skips
                // HttpExceptionHandler.
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(t: BaseModel) {
                    cancelAppealCarModel.value = t
                }
            })
    }

    fun unBindCar(bindId: String?, requestBody: RequestBody) {
        var apiService = RetrofitManager
            .getInstance()
            .getApiService(BaseUrlUtils.toUserVehicleLifecycleBaseUrl("https://api-tsp1.vehicle.example"), ApiService::class) as ApiService
        // bindId is sent with the body as a separate argument and may be null.
        apiService.unBindCar(bindId, requestBody)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    HttpExceptionHandler.handle(error)
                }

                override fun onSuccess(t: BaseModel) {
                    unBindCarBaseModel.value = t
                }
            })
    }


    fun setLicensePlate(vehicleId: String?, requestBody: RequestBody) {
        var apiService = RetrofitManager
            .getInstance()
            .getApiService(BaseUrlUtils.toUserVehicleLifecycleBaseUrl("https://api-tsp1.vehicle.example"), ApiService::class) as ApiService
        // vehicleId is passed through as given, null included, and a failure is only met by hiding
        // the dialog.
        apiService.setLicensePlate(vehicleId, requestBody)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(t: BaseModel) {
                    licensePlateBaseModel.value = t
                }
            })
    }

    fun getCarInfo(vin: String?) {
        var apiService = RetrofitManager
            .getInstance()
            .getApiService(BaseUrlUtils.toUserVehicleLifecycleBaseUrl("https://api-tsp1.vehicle.example"), ApiService::class) as ApiService
        // Looks up car data by VIN alone, with no hash, unlike the two VIN check calls.
        apiService.getCarInfo(vin)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<CarInfoModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(t: CarInfoModel) {
                    carInfoModel.value = t
                }
            })
    }

    fun getAppealDetail(appealId: String?){
        var apiService = RetrofitManager.getInstance().getApiService(
            BaseUrlUtils.toUserVehicleLifecycleBaseUrl(
                "https://api-tsp1.vehicle.example"
            ),
            ApiService::class
        ) as ApiService;
        // The steps match the other methods: scheduler first, then getApiTransformer, then the
        // subscriber.
        apiService.getAppealDetail(appealId).compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer()).subscribe(object : ApiSubscriber<AppealModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog();
                }

                override fun onSuccess(t: AppealModel) {
                    // The latest appeal detail replaces any earlier one; a failed lookup keeps the
                    // old value.
                    appealModel.value = t;
                }

            });
    }
}
