/*
 * Fetches remote-control data for a vehicle from a Retrofit service and publishes the results
 * through LiveData fields or caller callbacks. Every request goes through the shared scheduler and
 * API transformers and then an ApiSubscriber. In most of these subscribers, onFail hides the
 * view's dialog and progress. The command list is cached in PrefUtils per VIN for one day. That
 * cache is served before the network call and again if the call fails.
 */
package com.nx.kv.remote.viewModel

import android.arch.lifecycle.MutableLiveData
import android.util.Log

import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel
import com.nx.kv.remote.http.ApiService
import com.nx.kv.remote.model.RemoteCmdListModel
import com.nx.kv.remote.model.RemoteListModel
import com.nx.kv.remote.model.RemoteSendModel
import com.nx.kv.remote.model.RemoteStatusModel

import okhttp3.RequestBody

import org.json.JSONObject

class RemoteViewModel : BaseViewModel() {
    companion object {
        private const val REMOTE_LOG_TAG = "APP-RemoteNetwork"
    }

    var remoteListModel = MutableLiveData<RemoteListModel>()
    var remoteStatusModel = MutableLiveData<RemoteStatusModel>()
    var remoteSendModel = MutableLiveData<RemoteSendModel>()
    var remoteCmdListModel = MutableLiveData<RemoteCmdListModel>()
    /**
     * Within this class it is only reset to false: when a status query fails, and when a send
     * fails with no callback given.
     */
    var sendingCmd: Boolean = false

    /**
     * A blank message yields a fixed fallback prompt. Otherwise the message is parsed as JSON and
     * its description is used. For example, {"description":"x"} gives "x", while "timeout" fails
     * to parse and is returned unchanged.
     */
    private fun remoteErrorMessage(error: NetError): String {
        val raw = error.message ?: ""
        if (raw.isBlank()) {
            return "远控指令发送失败，请重试"
        }
        return try {
            val description = JSONObject(raw).optString("description")
            if (description.isNullOrBlank()) raw else description
        } catch (e: Exception) {
            raw
        }
    }

    fun getRemoteList(vin: String?) {
        getRemoteService().getRemoteList(vin)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<RemoteListModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    v?.hideProgress()
                }

                override fun onSuccess(model: RemoteListModel) {
                    remoteListModel.value = model
                }
            })
    }

    fun getRemoteCmdList(vin: String?) {
        // A fresh cached list is published at once so observers see data before the network
        // replies; a successful response then overwrites it.
        cachedRemoteCmdList(vin)?.let { cached ->
            remoteCmdListModel.value = cached
        }
        getRemoteService().getRemoteCmdList(vin)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<RemoteCmdListModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    v?.hideProgress()
                    // The cache is re-served on failure; if it is missing or expired, the LiveData
                    // keeps whatever value it already had.
                    cachedRemoteCmdList(vin)?.let { cached ->
                        remoteCmdListModel.value = cached
                    }
                }

                override fun onSuccess(model: RemoteCmdListModel) {
                    // The timestamp written here starts the one-day validity window checked by
                    // cachedRemoteCmdList.
                    PrefUtils.put(remoteCmdListCacheKey(vin), model)
                    PrefUtils.put(remoteCmdListCacheTimestampKey(vin), System.currentTimeMillis())
                    remoteCmdListModel.value = model
                }
            })
    }

    private fun remoteCmdListCacheKey(vin: String?): String {
        // A null or whitespace-only VIN maps to the same key: " " becomes
        // remoteCmdListModel_default, while " ABC " becomes remoteCmdListModel_ABC.
        val safeVin = vin?.trim().orEmpty()
        return "remoteCmdListModel_${safeVin.ifEmpty { "default" }}"
    }

    private fun remoteCmdListCacheTimestampKey(vin: String?): String {
        return "${remoteCmdListCacheKey(vin)}_timestamp"
    }

    // Returns the cached command list while it is younger than one day.
    private fun cachedRemoteCmdList(vin: String?): RemoteCmdListModel? {
        // An empty model is the default, so null data means nothing was cached for this key.
        val cached = PrefUtils.get(remoteCmdListCacheKey(vin), RemoteCmdListModel())
        if (cached.data == null) return null
        val cachedAt = PrefUtils.get(remoteCmdListCacheTimestampKey(vin), 0L)
        // One day is 86,400,000 ms. A missing timestamp defaults to 0, so its expiry is long past
        // and the entry is treated as stale. An entry saved at T and read at exactly T+86,400,000
        // also counts as expired.
        val cacheExpiredAt = cachedAt + (24 * 60 * 60 * 1000L)
        if (System.currentTimeMillis() >= cacheExpiredAt) return null
        return cached
    }

    fun getRemoteStatus(sendId: String?) {
        getRemoteService().getRemoteStatus(sendId)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<RemoteStatusModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    v?.hideProgress()
                    // Posting null lets observers tell a failed status query from a pending one.
                    remoteStatusModel.value = null
                    sendingCmd = false
                    L.showShort(error.message)
                }

                override fun onSuccess(model: RemoteStatusModel) {
                    remoteStatusModel.value = model
                }
            })
    }

    /**
     * Unlike getRemoteStatus, this leaves remoteStatusModel and sendingCmd untouched and reports
     * each outcome only through onResult.
     */
    fun getRemoteStatusForPolling(sendId: String?, onResult: (success: Boolean, data: RemoteStatusModel?) -> Unit) {
        getRemoteService().getRemoteStatus(sendId)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<RemoteStatusModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    v?.hideProgress()
                    onResult(false, null)
                }

                override fun onSuccess(model: RemoteStatusModel) {
                    onResult(true, model)
                }
            })
    }

    fun sendRemoteCommend(token: String?, appId: String?, requestBody: RequestBody, onResult: ((RemoteSendModel?) -> Unit)? = null) {
        getRemoteService().sendRemoteCommendV2(token, appId, requestBody)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<RemoteSendModel>() {
                override fun onFail(error: NetError) {
                    Log.e(REMOTE_LOG_TAG, "sendRemoteCommendV2 response failure: ${error.message}")
                    L.showShort(remoteErrorMessage(error))
                    // When a callback is given, a failure only logs, shows the toast and passes
                    // null; the dialog, progress, sendingCmd and remoteSendModel are not touched
                    // here.
                    if (onResult != null) {
                        onResult(null)
                        return
                    }
                    v?.hideDialog()
                    v?.hideProgress()
                    sendingCmd = false
                    remoteSendModel.value = null
                }

                override fun onSuccess(model: RemoteSendModel) {
                    Log.i(REMOTE_LOG_TAG, "sendRemoteCommendV2 response: $model")
                    // The callback, when present, replaces the LiveData update, so remoteSendModel
                    // observers are not notified.
                    if (onResult != null) {
                        onResult(model)
                    } else {
                        remoteSendModel.value = model
                    }
                }
            })
    }

    private fun getRemoteService(): ApiService {
        // The service is looked up on every request, with the base URL first passed through
        // BaseUrlUtils.
        val baseUrl = BaseUrlUtils.toRemoteServiceBaseUrl("https://api-tsp1.remote.example")
        return RetrofitManager.getInstance().getApiService(baseUrl, ApiService::class)
    }
}
