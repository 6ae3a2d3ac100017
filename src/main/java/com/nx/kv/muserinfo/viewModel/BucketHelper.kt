/*
 * Turns a bucket image path into a resolved address by querying the user-center API, handing the
 * outcome to an optional callback that receives an empty string when the path is empty or the
 * request fails.
 */
package com.nx.kv.muserinfo.viewModel

import com.nx.kv.muserinfo.http.ApiService
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.thirdpartyutils.download.bean.CommonUrlBean

/**
 * bucket图片解析地址转换
 */
object BucketHelper {
    fun transform(path: String?, callback: ((String) -> Unit)?) {
        // A null or empty path is answered at once with an empty string, without a request.
        if (path.isNullOrEmpty()) {
            callback?.invoke("")
        } else {
            val userCenterBaseUrl = BaseUrlUtils.toUserCenterBaseUrl("https://api.example")
            val api = RetrofitManager.getInstance().getApiService(userCenterBaseUrl, ApiService::class)
            // The callback fires on whichever thread the shared scheduler delivers results to.
            api.getBucketImage(path).compose(XApi.getScheduler()).subscribe(object : ApiSubscriber<CommonUrlBean>() {
                override fun onFail(error: NetError) {
                    callback?.invoke("")
                }
                override fun onSuccess(model: CommonUrlBean) {
                    // A success with a null data field still yields an empty string.
                    callback?.invoke(model.data.orEmpty())
                }
            })
        }
    }
}
