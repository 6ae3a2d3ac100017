/*
 * A view model that requests a paged dealer list and a range-based dealer search, and publishes
 * each result through LiveData. Both requests apply the shared scheduler and API transformer
 * before subscribing. They differ in failure handling: the list request signals failure through a
 * separate boolean LiveData and leaves the list model untouched, while the range request posts
 * null to its model and toasts the error text.
 */
package com.nx.isuzu.viewModel

import android.arch.lifecycle.MutableLiveData
import com.nx.isuzu.http.ApiService
import com.nx.isuzu.model.DealerListModel
import com.nx.isuzu.model.DealerRangeInfoModel
import com.nx.kv.baselibrary.log.L
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel

class DealerViewModel : BaseViewModel() {
    var dealerListModel = MutableLiveData<DealerListModel>()

    var dealerListErrorModel = MutableLiveData<Boolean>()

    var dealerRangeInfoModel = MutableLiveData<DealerRangeInfoModel>()

    fun getDealListInfo(
        status: String?,
        keyWord: String?,
        dealerType: String?,
        latitude: Double,
        longitude: Double,
        pageIndex: Int?,
        pageSize: Int?,
        cityName: String?,
        maintainFlag: String?
    ) {
        RetrofitManager.getInstance()
            .getApiService(
                "https://api.example",
                ApiService::class
            ).getDealListInfo(status, keyWord, dealerType, latitude, longitude, pageIndex, pageSize, cityName, maintainFlag, "true")
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<DealerListModel> () {
                // The parameter shadows the property of the same name, so the outer instance is
                // qualified explicitly.
                override fun onSuccess(dealerListModel: DealerListModel) {
                    this@DealerViewModel.dealerListModel.value = dealerListModel
                }

                override fun onFail(error: NetError) {
                    // Only the failure path hides the dialog here; success posts the model without
                    // hiding it.
                    v?.hideDialog()
                    // True is posted on every failure, while dealerListModel keeps whatever value
                    // it last held.
                    dealerListErrorModel.value = true
                }

            })
    }

    //请求4S店范围查询
    fun getDealerRangeInfo(
        status: String?,
        latitude: String?,
        longitude: String?,
        distance: String,
        keyWord: String,
        pageIndex: Int,
        pageSize: Int
    ) {
        RetrofitManager.getInstance().getApiService("https://api.example",
            ApiService::class)
            .getDealerRangeInfo(status, latitude, longitude, distance, keyWord, pageIndex, pageSize)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<DealerRangeInfoModel>(){
                override fun onSuccess(model: DealerRangeInfoModel) {
                    dealerRangeInfoModel.value = model
                }

                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    // Null is posted so observers can clear the previous range result. They must
                    // therefore handle a null value.
                    dealerRangeInfoModel.value = null
                    L.showShort(error.message)
                }

            })
    }
}
