/*
 * Wraps car-management backend calls and publishes their results to observable LiveData fields.
 * Each method gets an ApiService from RetrofitManager for a base URL built by one BaseUrlUtils
 * helper (user-vehicle lifecycle, vehicle journey or fence service) or for the root URL. It then
 * composes XApi's scheduler, and in most cases the API transformer, and subscribes an
 * ApiSubscriber. On success the subscriber writes the response, or a Boolean derived from it, into
 * a field. On failure it mostly hides dialog or progress indicators. Journey-switch state is not
 * held here: it lives in JourneySwitchStateStore, whose LiveData this class exposes and whose
 * update method it calls.
 */
package com.nx.kv.muserinfo.viewModel

import android.arch.lifecycle.MutableLiveData
import android.util.Log

import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.muserinfo.http.ApiService
import com.nx.kv.muserinfo.model.BleBeanModel
import com.nx.kv.muserinfo.model.BlueAgreementModel
import com.nx.kv.muserinfo.model.CarJoneralList
import com.nx.kv.muserinfo.model.CarJourneySwitch
import com.nx.kv.muserinfo.model.CarModelConfig
import com.nx.kv.muserinfo.model.CarRealTimeModel
import com.nx.kv.muserinfo.model.CarRemindConfig
import com.nx.kv.muserinfo.model.CarsModel
import com.nx.kv.muserinfo.model.CurrentCarsModel
import com.nx.kv.muserinfo.model.EngineStartTimeModel
import com.nx.kv.muserinfo.model.EngineTimeModel
import com.nx.kv.muserinfo.model.RealnameSwitch
import com.nx.kv.muserinfo.model.TrajectoryDataModel
import com.nx.kv.muserinfo.state.JourneySwitchStateStore
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.projectstructureutils.base.structure.IView
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Each method fires an independent request and returns at once. Results arrive later through the
 * LiveData fields or, for a few methods, a callback. Nothing orders the calls or prevents two
 * overlapping requests from writing the same field; the later response wins.
 */
class CarsManageViewModel : BaseViewModel() {

    /**
     * Every field is a var, so reassigning one drops the observers attached to the old instance.
     * The subscribers below always write to whichever instance the field holds when the response
     * arrives.
     */
    var carsModel = MutableLiveData<CarsModel>()
    var defaultCarBaseModel = MutableLiveData<BaseModel>()
    var unBindCarBaseModel = MutableLiveData<BaseModel>()
    var currentCarModelBean = MutableLiveData<CurrentCarsModel>()
    var carJourneyList = MutableLiveData<CarJoneralList>()
    /**
     * This is the store's own LiveData instance, not a copy. Anything that updates
     * JourneySwitchStateStore, from this view model or elsewhere, is seen by observers of this
     * field.
     */
    val journeySwitchLiveData: MutableLiveData<CarJourneySwitch> = JourneySwitchStateStore.journeySwitchLiveData
    var trajectoryDataModel = MutableLiveData<TrajectoryDataModel>()
    var carRealTimeModel = MutableLiveData<CarRealTimeModel>()
    var blueAgreementModel = MutableLiveData<BlueAgreementModel>()
    var bleBeanModel = MutableLiveData<BleBeanModel>()
    /**
     * This holds the raw write result of setStartTime. startTimeModel, on the next line, holds the
     * value read back by getStartTime.
     */
    var engineStartTimeModel = MutableLiveData<BaseModel>()
    var startTimeModel = MutableLiveData<EngineStartTimeModel>()
    var stayTimeModel = MutableLiveData<EngineTimeModel>()

    /**
     * Derived, not raw: it is true only when the model config explicitly enables sending to car.
     * Any failure sets it to false.
     */
    var sendToCarEnable = MutableLiveData<Boolean>()

    /**
     * Written by both getLastKilometerConfig and putLastKilometerConfig, so observers cannot tell
     * which call produced a value.
     */
    var lastKilometerEnable = MutableLiveData<Boolean>()
    /**
     * Set only on success; a failed getRealnameSwitch leaves any earlier value in place.
     */
    var realnameEnable= MutableLiveData<Boolean>()

    /**
     * pageIndex and pageSize pass through unchanged, so paging arithmetic belongs to the caller.
     * Each page replaces carsModel rather than appending to it.
     */
    fun getUserCars(hash: String, pageIndex: Int, pageSize: Int) {
        val apiService= RetrofitManager.getInstance().getApiService(BaseUrlUtils.toUserVehicleLifecycleBaseUrl("https://api.carlink.example"), ApiService::class)
        apiService.getUserCars(hash ,pageIndex , pageSize)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<CarsModel>() {
                // This failure path hides both dialog and progress. setDefaultCar and unBindCar
                // hide only the dialog.
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    v?.hideProgress()
                }
                override fun onSuccess(model: CarsModel) {
                    carsModel.value = model
                }
            })
    }

    /**
     * The caller must build the full request body; nothing is validated or serialized here.
     */
    fun setDefaultCar(requestBody: RequestBody) {
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toUserVehicleLifecycleBaseUrl("https://api.carlink.example"), ApiService::class)
            .setDefaultCar(requestBody)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(baseModel: BaseModel) {
                    defaultCarBaseModel.value = baseModel
                }
            })
    }

    /**
     * bindId may be null and is forwarded as is. Success publishes the BaseModel without checking
     * its contents.
     */
    fun unBindCar(bindId: String?) {
        val apiService= RetrofitManager.getInstance().getApiService(BaseUrlUtils.toUserVehicleLifecycleBaseUrl("https://api.carlink.example"), ApiService::class)
        apiService.unBindCar(bindId)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }
                override fun onSuccess(baseModel: BaseModel) {
                    unBindCarBaseModel.value = baseModel
                }
            })
    }

    /**
     * Unlike the car-list calls above, this one targets the vehicle-journey base URL.
     */
    fun getCurrentCarInfo(vin: String) {
        val apiService= RetrofitManager.getInstance().getApiService(BaseUrlUtils.toVehicleJourneyBaseUrl("https://api.carlink.example"), ApiService::class)
        apiService.getCurrentCarInfo(vin)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<CurrentCarsModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }
                override fun onSuccess(baseModel: CurrentCarsModel) {
                    currentCarModelBean.value = baseModel
                }
            })
    }

    /**
     * The time bounds are passed as strings exactly as given, so their format is the caller's
     * contract with the API.
     */
    fun getCarJourneyList(energyType: String?, vin: String?, startTime: String, endTime: String, pageIndex: Int, pageSize: Int) {
        val apiService= RetrofitManager.getInstance().getApiService(BaseUrlUtils.toVehicleJourneyBaseUrl("https://api.carlink.example"), ApiService::class)
        apiService.getCarJourneyList(energyType, vin , startTime, endTime, pageIndex, pageSize)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<CarJoneralList>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    v?.hideProgress()
                }
                override fun onSuccess(baseModel: CarJoneralList) {
                    carJourneyList.value = baseModel
                }
            })
    }

    /**
     * Fetching and storing happen in JourneySwitchStateStore. The result shows up on
     * journeySwitchLiveData, not through any return value.
     */
    fun getCarJourneySwitch(energyType: String?, vin: String?) {
        JourneySwitchStateStore.requestJourneySwitch(energyType, vin)
    }

    /**
     * Sends status and vin as JSON via ToJsonFactory. Only after the server accepts does it update
     * the shared store, and then it reports true; on failure it reports false and leaves the store
     * untouched.
     */
    fun configCarJourneySwitch(
        vin: String?,
        status: Int,
        resultCallback: (Boolean) -> Unit
    ) {
        val params = hashMapOf(
            "status" to status,
            "vin" to vin
        )
        val json = ToJsonFactory.toJson(params)
        val apiService = RetrofitManager.getInstance().getApiService(
            BaseUrlUtils.toVehicleJourneyBaseUrl("https://api.carlink.example"),
            ApiService::class
        )

        apiService.configJourneySwitch(json)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    v?.hideProgress()
                    resultCallback(false)
                }

                override fun onSuccess(model: BaseModel) {
                    // status is mapped to a Boolean by equality with 1, so status 1 gives true and
                    // 0, 2 or any other value gives false. energyType is passed as null. The store
                    // is updated before the callback, so a callback that reads
                    // journeySwitchLiveData already sees the new state.
                    JourneySwitchStateStore.updateJourneySwitch(null, vin, status == 1)
                    resultCallback(true)
                }
            })
    }

    /**
     * Trajectory data goes to the journey base URL with the same vin and time-string contract as
     * getCarJourneyList.
     */
    fun getTrajectoryData(vin: String, startTime: String, endTime: String) {
        val apiService= RetrofitManager.getInstance().getApiService(BaseUrlUtils.toVehicleJourneyBaseUrl("https://api.carlink.example"), ApiService::class)
        apiService.getTrajectoryData(vin, startTime, endTime)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<TrajectoryDataModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }
                override fun onSuccess(baseModel: TrajectoryDataModel) {
                    trajectoryDataModel.value = baseModel
                }
            })
    }

    /**
     * Writes to carRealTimeModel, which getCarRealTimeDataForPolling also writes.
     */
    fun getCarRealTimeData(vin: String?) {
        val apiService= RetrofitManager.getInstance().getApiService(BaseUrlUtils.toVehicleJourneyBaseUrl("https://api.carlink.example"), ApiService::class)
        apiService.getCarRealTimeData(vin)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<CarRealTimeModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    v?.hideProgress()
                }
                override fun onSuccess(baseModel: CarRealTimeModel) {
                    carRealTimeModel.value = baseModel
                }
            })
    }

    /**
     * Same request and same LiveData as getCarRealTimeData. onResult lets a polling caller learn
     * whether this round succeeded, so it can decide on the next one.
     */
    fun getCarRealTimeDataForPolling(vin: String?, onResult: (Boolean) -> Unit) {
        val apiService= RetrofitManager.getInstance().getApiService(BaseUrlUtils.toVehicleJourneyBaseUrl("https://api.carlink.example"), ApiService::class)
        apiService.getCarRealTimeData(vin)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<CarRealTimeModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    v?.hideProgress()
                    onResult(false)
                }

                override fun onSuccess(baseModel: CarRealTimeModel) {
                    carRealTimeModel.value = baseModel
                    onResult(true)
                }
            })
    }

    /**
     * This call and the next two compose only the scheduler, not XApi.getApiTransformer. Their
     * subscribers therefore take nullable types, and a null model is written straight into
     * blueAgreementModel.
     */
    fun getBlueAgreement(vin: String?, hash: String?) {
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toUserVehicleLifecycleBaseUrl("https://api.carlink.example"), ApiService::class)
            .getBlueAgreement(vin, hash)
            .compose(XApi.getScheduler())
            .subscribe(object : ApiSubscriber<BlueAgreementModel>() {
                override fun onFail(error: NetError?) {
                    v?.hideDialog()
                }

                override fun onSuccess(t: BlueAgreementModel?) {
                    blueAgreementModel.value = t
                }
            })
    }

    /**
     * A null response is posted to bleBeanModel as null. Failure changes no state here.
     */
    fun getByVehicle(vin: String?, vehicleId: String?) {
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toUserVehicleLifecycleBaseUrl("https://api.carlink.example"), ApiService::class)
            .getByVehicle(vin, vehicleId)
            .compose(XApi.getScheduler())
            .subscribe(object : ApiSubscriber<BleBeanModel>() {
                override fun onSuccess(t: BleBeanModel?) {
                    bleBeanModel.value = t
                }
                override fun onFail(error: NetError?) {

                }

            })
    }

    /**
     * The map may hold null values for any of the three keys. How they appear in the JSON depends
     * on JsonUtils.
     */
    fun activeBle(sn: String?, userHash: String?, vin: String?) {
        val params = mutableMapOf(
            "sn" to sn,
            "userHash" to userHash,
            "vin" to vin
        )
        // The body is built here with a JSON content type, unlike setDefaultCar and setStartTime,
        // which take a prebuilt RequestBody.
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toUserVehicleLifecycleBaseUrl("https://api.carlink.example"), ApiService::class)
            .activeBle(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils.toJson(params)))
            .compose(XApi.getScheduler())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onFail(error: NetError?) {
                }
                override fun onSuccess(t: BaseModel?) {
                }

            })
    }

    /**
     * onFailure defaults to null, so callers can skip it. When given, it runs after the dialog is
     * hidden. Success only publishes the result; it makes no callback.
     */
    fun setStartTime(requestBody: RequestBody, onFailure: (() -> Unit)? = null) {
        RetrofitManager.getInstance()
            .getApiService(
                BaseUrlUtils.toFenceServiceBaseUrl("https://api.carlink.example"),
                ApiService::class
            )
            .engineStartTime(requestBody)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    onFailure?.invoke()
                }

                override fun onSuccess(baseModel: BaseModel) {
                    engineStartTimeModel.value = baseModel
                }
            })
    }

    /**
     * This reads from the fence-service base URL, like setStartTime, and publishes to
     * startTimeModel.
     */
    fun getStartTime(userId: String) {
        RetrofitManager.getInstance()
            .getApiService(
                BaseUrlUtils.toFenceServiceBaseUrl("https://api.carlink.example"),
                ApiService::class
            )
            .getStartTime(userId)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<EngineStartTimeModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(baseModel: EngineStartTimeModel) {
                    startTimeModel.value = baseModel
                }
            })
    }

    /**
     * Published to stayTimeModel; a failure only hides the dialog, so the previous value stays.
     */
    fun stayTime(vin: String) {
        RetrofitManager.getInstance()
            .getApiService(
                BaseUrlUtils.toFenceServiceBaseUrl("https://api.carlink.example"),
                ApiService::class
            )
            .stayTime(vin)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<EngineTimeModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(baseModel: EngineTimeModel) {
                    stayTimeModel.value = baseModel
                }
            })
    }

    /**
     * Calls the root URL directly, not a BaseUrlUtils-derived one. The dialog is hidden on both
     * outcomes, not just on failure.
     */
    fun getVehicleModelConfig(modelCode: String) {

        Log.w("TAG3","appdev get car model config:${modelCode}")
        RetrofitManager.getInstance()
            .getApiService(
                "https://api.carlink.example",
                ApiService::class
            )
            .getVehicleModelConfig(modelCode)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<CarModelConfig>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    this@CarsManageViewModel.sendToCarEnable.value = false
                    Log.w("TAG5","appdev getVehicleModelConfig onFail:${error.message}")
                }

                override fun onSuccess(baseModel: CarModelConfig) {
                    v?.hideDialog()
                    // The comparison with true treats null data and a null field as disabled. For
                    // example, data = null gives false, sendToCarConfig = false gives false, and
                    // only sendToCarConfig = true gives true.
                    this@CarsManageViewModel.sendToCarEnable.value = baseModel.data?.sendToCarConfig == true
                }
            })
    }

    /**
     * With a null or empty hash, lastKilometerEnable keeps whatever it held before, including no
     * value at all.
     */
    fun getLastKilometerConfig(hash: String?) {
        // No request without a user hash
        if(hash.isNullOrEmpty()) return

        RetrofitManager.getInstance()
            .getApiService(
                "https://api.carlink.example",
                ApiService::class
            )
            .getCarLastKilometerConfig(hash)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<CarRemindConfig>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    // A failed read forces the reminder flag to false, so the UI shows it as off.
                    this@CarsManageViewModel.lastKilometerEnable.value = false
                    Log.w("TAG5","appdev getLastKilometerConfig onFail:${error.message}")
                }

                override fun onSuccess(t: CarRemindConfig?) {

                    // As with sendToCarEnable, a null model, null data or null remindSwitch all
                    // give false.
                    this@CarsManageViewModel.lastKilometerEnable.value = t?.data?.remindSwitch == true
                }
            })
    }

    /**
     * The same empty-hash guard applies: no request and no change to lastKilometerEnable.
     */
    fun putLastKilometerConfig(hash: String?) {
        if(hash.isNullOrEmpty()) return

        RetrofitManager.getInstance()
            .getApiService(
                "https://api.carlink.example",
                ApiService::class
            )
            .putCarLastKilometerConfig(hash)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<CarRemindConfig>() {
                // Unlike getLastKilometerConfig, a failed write does not touch
                // lastKilometerEnable, so it keeps the last known value.
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    Log.w("TAG5","appdev putLastKilometerConfig onFail:${error.message}")
                }

                override fun onSuccess(t: CarRemindConfig?) {

                    // The flag comes from the server's response to the write, not from what the
                    // caller meant to set.
                    this@CarsManageViewModel.lastKilometerEnable.value = t?.data?.remindSwitch == true
                }
            })
    }

    /**
     * No parameters; the answer is global and not tied to a vehicle.
     */
    fun getRealnameSwitch() {
        RetrofitManager.getInstance()
            .getApiService("https://api.carlink.example", ApiService::class)
            .queryRealNameSwitch()
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<RealnameSwitch>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    Log.w("TAG1", "appdev RealNameSwitch onFail:${error.message}")
                }

                override fun onSuccess(t: RealnameSwitch?) {
                    // Only a data value of exactly true enables the flag; a null response or null
                    // data gives false.
                    realnameEnable.value = t?.data==true
                    Log.w("TAG1", "appdev RealNameSwitch:${t?.data}")
                }
            })
    }

}
