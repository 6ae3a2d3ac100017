/*
 * Turns a stored path into an image address by calling the gateway service's getBucketImage
 * endpoint, then passes the result to an optional callback. On success the callback gets the
 * returned data, which may be null; on failure it gets an empty string.
 */
package com.nx.kv.thirdpartyutils.download.utils

import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.thirdpartyutils.download.bean.CommonUrlBean
import com.nx.kv.thirdpartyutils.download.service.NetApiService

object BucketHelper {
    fun transform(path: String?, callback: ((String?) -> Unit)?) {
        // Null or empty paths skip the network call and get an empty string at once, the same
        // value a failed request gives.
        if (path.isNullOrEmpty()) {
            callback?.invoke("")
            return
        }
        RetrofitManager.getInstance().getApiService(BaseUrlUtils.toUserCenterBaseUrl("https://service-gateway.example"), NetApiService::class)
            .getBucketImage(path)
            .compose(XApi.getScheduler())
            .subscribe(object : ApiSubscriber<CommonUrlBean>() {
                override fun onFail(error: NetError) {
                    callback?.invoke("")
                }

                override fun onSuccess(model: CommonUrlBean) {
                    callback?.invoke(model.data)
                }
            })
    }

}
