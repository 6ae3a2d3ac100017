/*
 * Sends the maintenance-related requests over HTTP and publishes each response as observable
 * LiveData. Each public method builds an ApiService for a base URL and sends one request, applying
 * the shared scheduler and API transformers. On success it stores the parsed model in one of the
 * MutableLiveData fields that screens observe. Calls return nothing, are not tracked or cancelled,
 * and may run in any order. On failure no field changes and only hideDialog is called, so
 * observers keep the last successful value.
 */
package com.nx.isuzu.viewModel

import android.arch.lifecycle.MutableLiveData
import com.nx.isuzu.http.ApiService
import com.nx.isuzu.model.FittingDetailModel
import com.nx.isuzu.model.FittingModel
import com.nx.isuzu.model.FittingSearchResult
import com.nx.isuzu.model.HandleBookModel
import com.nx.isuzu.model.MaintainDetailModel
import com.nx.isuzu.model.MaintenanceBookModel
import com.nx.isuzu.model.MaintenanceHistoryListModel
import com.nx.isuzu.model.MaintenanceProcessModel
import com.nx.isuzu.model.UploadMaintenanceModel
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel
import okhttp3.RequestBody

/**
 * Holds no request state of its own; every method starts a fresh request chain and writes only to
 * its own LiveData field.
 */
class MaintenanceViewModel : BaseViewModel() {
    /**
     * One LiveData per response type, so a screen observes only the result it asked for; each is
     * null until its first successful response.
     */
    var maintenanceHistoryListModel = MutableLiveData<MaintenanceHistoryListModel>()
    var uploadMaintenanceModel = MutableLiveData<UploadMaintenanceModel>()
    var maintainDetailModel = MutableLiveData<MaintainDetailModel>()
    /**
     * cancelBaseModel and commentBaseModel carry the same BaseModel type but stay separate, so an
     * observer can tell which action finished.
     */
    var cancelBaseModel = MutableLiveData<BaseModel>()
    var commentBaseModel = MutableLiveData<BaseModel>()
    var maintenanceBookModel = MutableLiveData<MaintenanceBookModel>()
    /**
     * Written by both getHandBook and getWarrantyHandBook, so an observer cannot tell from the
     * value alone which of the two requests produced it.
     */
    var handleBookModel = MutableLiveData<HandleBookModel>()
    var maintenanceProcessModel = MutableLiveData<MaintenanceProcessModel>()
    /**
     * Holds a FittingSearchResult rather than the raw FittingModel, so each value arrives with the
     * keyword and page it answers.
     */
    var fittingModel = MutableLiveData<FittingSearchResult>()
    var fittingDetailModel = MutableLiveData<FittingDetailModel>()
    /**
     * Shares its name with the addPartsClick method; Kotlin allows a property and a function to
     * share a name, and inside the callback the assignment resolves to this field.
     */
    var addPartsClick = MutableLiveData<BaseModel>()

    /**
     * Every argument is nullable and passed straight to ApiService; no default or check is applied
     * here.
     */
    fun getMaintenanceHistoryList(hash: String?, status: String?, latelyFlag: Boolean?, pageIndex: Int?, pageSize: Int?) {
        // A new service is requested from RetrofitManager on every call, using the base URL given
        // to toMaintenanceServiceBaseUrl.
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toMaintenanceServiceBaseUrl("https://maintenance-backend.example"), ApiService::class).getMaintenanceHistoryList(hash, status, latelyFlag, pageIndex, pageSize)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object :
                        ApiSubscriber<MaintenanceHistoryListModel>() {
                    // Errors are not stored or rethrown; hiding the dialog is the only reaction,
                    // so a waiting screen must not rely on a LiveData update to end its loading
                    // state.
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: MaintenanceHistoryListModel) {
                        // LiveData only allows setValue on the main thread, so this assignment
                        // depends on the scheduler transformer delivering results there.
                        maintenanceHistoryListModel.value = model
                    }
                })
    }

    /**
     * The caller builds the whole RequestBody; this method neither inspects nor changes it.
     */
    fun uploadMaintenanceInfo(requestBody: RequestBody) {
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toMaintenanceServiceBaseUrl("https://maintenance-backend.example"), ApiService::class).uploadMaintenanceInfo(requestBody)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object :
                        ApiSubscriber<UploadMaintenanceModel>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: UploadMaintenanceModel) {
                        uploadMaintenanceModel.value = model
                    }
                })
    }

    fun getMaintenanceDetail(maintainId: String?) {
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toMaintenanceServiceBaseUrl("https://maintenance-backend.example"), ApiService::class).getMaintenanceDetail(maintainId)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object :
                        ApiSubscriber<MaintainDetailModel>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: MaintainDetailModel) {
                        maintainDetailModel.value = model
                    }
                })
    }

    /**
     * maintainId and the body go to the service together; success only reports a BaseModel through
     * cancelBaseModel.
     */
    fun cancelMaintenance(maintainId: String?, requestBody: RequestBody) {
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toMaintenanceServiceBaseUrl("https://maintenance-backend.example"), ApiService::class).cancelMaintenance(maintainId, requestBody)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object :
                        ApiSubscriber<BaseModel>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: BaseModel) {
                        cancelBaseModel.value = model
                    }
                })
    }

    fun commentMaintenance(maintainId: String?, requestBody: RequestBody) {
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toMaintenanceServiceBaseUrl("https://maintenance-backend.example"), ApiService::class).commentMaintenance(maintainId, requestBody)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object :
                        ApiSubscriber<BaseModel>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: BaseModel) {
                        commentBaseModel.value = model
                    }
                })
    }

    /**
     * mileage is taken as a String, not a number, and handed on unchanged.
     */
    fun getMaintenanceBook(mileage: String?, vin: String?) {
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toMaintenanceServiceBaseUrl("https://maintenance-backend.example"), ApiService::class).getMaintenanceBook(mileage, vin)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object :
                        ApiSubscriber<MaintenanceBookModel>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: MaintenanceBookModel) {
                        maintenanceBookModel.value = model
                    }
                })
    }

    /**
     * Uses a different base URL string from the history and detail calls, so these requests go to
     * another host.
     */
    fun getHandBook(status: String?, hash: String?, pageIndex: String?, pageSize: String?) {
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toMaintenanceServiceBaseUrl("http://mock-backend.example/mock"), ApiService::class).getHandBook(status, hash, pageIndex, pageSize)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object :
                        ApiSubscriber<HandleBookModel>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: HandleBookModel) {
                        handleBookModel.value = model
                    }
                })
    }

    /**
     * Same parameters and result type as getHandBook, but a different ApiService call; both
     * results land in handleBookModel.
     */
    fun getWarrantyHandBook(status: String?, hash: String?, pageIndex: String?, pageSize: String?) {
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toMaintenanceServiceBaseUrl("http://mock-backend.example/mock"), ApiService::class).getWarrantyHandBook(status, hash, pageIndex, pageSize)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object :
                        ApiSubscriber<HandleBookModel>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: HandleBookModel) {
                        handleBookModel.value = model
                    }
                })
    }

    fun getMaintenanceProcess(hash: String?) {
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toMaintenanceServiceBaseUrl("https://maintenance-backend.example"), ApiService::class).getMaintenanceProcess(hash)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object :
                        ApiSubscriber<MaintenanceProcessModel>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: MaintenanceProcessModel) {
                        maintenanceProcessModel.value = model
                    }
                })
    }

    fun getMaintenanceFitting(keyWord: String?, pageIndex: Int?, pageSize: Int?, vin: String?) {
        // The result is delivered together with the keyword and page it was requested for
        val requestKeyword = keyWord?.trim() ?: ""
        // A null pageIndex is reported as page 1; for example pageIndex null gives
        // requestPageIndex 1, while pageIndex 3 gives 3.
        val requestPageIndex = pageIndex ?: 1
        // These values are captured before the request starts, so the callback reports the
        // arguments of this call even if a later search begins first.
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toMaintenanceServiceBaseUrl("http://mock-backend.example/mock"), ApiService::class).getMaintenanceFitting(keyWord, pageIndex, pageSize, vin)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object :
                        ApiSubscriber<FittingModel>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: FittingModel) {
                        // Wraps the response with the captured keyword and page, so an observer
                        // can ignore a result whose keyword or page no longer matches the current
                        // search.
                        fittingModel.value = FittingSearchResult(requestKeyword, requestPageIndex, model)
                    }
                })
    }

    fun getMaintenanceFittingDetail(partsId: String?) {
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toMaintenanceServiceBaseUrl("http://mock-backend.example/mock"), ApiService::class).getMaintenanceFittingDetail(partsId)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object :
                        ApiSubscriber<FittingDetailModel>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: FittingDetailModel) {
                        fittingDetailModel.value = model
                    }
                })
    }

    /**
     * Reports completion through the addPartsClick field; the response body is only passed on as a
     * BaseModel.
     */
    fun addPartsClick(partsId: String?) {
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toMaintenanceServiceBaseUrl("http://mock-backend.example/mock"), ApiService::class).addPartsClick(partsId)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object :
                        ApiSubscriber<BaseModel>() {
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                    override fun onSuccess(model: BaseModel) {
                        addPartsClick.value = model
                    }
                })
    }
}
