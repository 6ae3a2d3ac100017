/*
 * A view model that shares, lists and revokes car keys through a key SDK, and records lending and
 * cancellation through two REST calls, publishing outcomes through LiveData and failure-message
 * fields. Revoking by permission first queries the shared keys to find the key id, then calls
 * itself with that id. A successful SDK revoke then calls cancelAuth, so cancelAuthModel reports
 * true only after both steps succeed. Each failure message is cleared when its operation starts
 * and set before the false value is posted, so observers can read it when the value arrives.
 */
package com.nx.isuzu.viewModel

import android.arch.lifecycle.MutableLiveData
import com.quariria.key.QuaririaSecureKeyManager
import com.quariria.key.business.bean.QuaririaSecureKey
import com.quariria.key.business.bean.QuaririaSharedSecureKey
import com.quariria.key.callback.QuaririaCallback
import com.quariria.key.callback.QuaririaKeysCallback
import com.quariria.key.exception.QuaririaException
import com.nx.isuzu.http.ApiService
import com.nx.isuzu.utils.QuaririaEDispose
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel
import okhttp3.RequestBody

class AuthorizViewModel : BaseViewModel() {
    val authorizedListModel = MutableLiveData<List<QuaririaSecureKey>>()
    val cancelAuthModel = MutableLiveData<Boolean>()
    var authorizedModel = MutableLiveData<Boolean>()
    var authorizationFailureMessage: String? = null
        private set
    var cancellationFailureMessage: String? = null
        private set

    // 业务错误时取服务端返回的描述信息
    private fun businessErrorMessage(error: NetError): String? {
        // Only an error of type 4 yields a message: its text is parsed as a BaseModel and its
        // description is trimmed. A blank description such as "  " becomes null, as does any parse
        // result without a description.
        if (error.type != 4) return null
        return JsonUtils.parseObject(error.message, BaseModel::class.java)
            ?.description
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
    }

    //根据vin查询授权列表
    fun getShareKeysByVin(vin: String, history: Boolean = false) {
        // The history flag only changes the filter argument (121 instead of 6); the other
        // arguments stay fixed.
        val filter = if (history) 121 else 6
        QuaririaSecureKeyManager.getSharedSecureKeys(
            arrayListOf(vin),
            4,
            filter,
            -1,
            object : QuaririaKeysCallback {
                // The dialog is hidden before posting, and a null key list is posted as it stands.
                override fun onSuccess(keys: MutableList<QuaririaSecureKey>?, finished: Boolean) {
                    v?.hideDialog()
                    authorizedListModel.value = keys
                }

                override fun onError(error: QuaririaException?) {
                    v?.hideDialog()
                    // A null error gives a null errorCode, which is not 9999, so it is toasted.
                    // Only code 9999 posts null to the list, with no toast. Other errors leave the
                    // list unchanged.
                    if (error?.errorCode != 9999) {
                        L.showShort(QuaririaEDispose(error))
                    } else {
                        authorizedListModel.value = null
                    }
                }

            })
    }

    //取消授权
    fun cancelAuth(vin: String, mobile: String) {
        // Cleared so a message from an earlier failed cancellation is not shown for this attempt.
        cancellationFailureMessage = null
        RetrofitManager.getInstance()
            .getApiService(
                BaseUrlUtils.toMessageCenterBaseUrl(
                    "https://api.example"
                ), ApiService::class
            )
            .cancelAuth(vin, mobile)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onFail(error: NetError) {
                    // Set before the LiveData value so an observer reacting to false reads this
                    // failure's message.
                    cancellationFailureMessage = businessErrorMessage(error)
                    cancelAuthModel.value = false
                }

                override fun onSuccess(model: BaseModel) {
                    cancelAuthModel.value = true
                }

            })
    }

    //取消授权
    fun revokeSharedSecureKey(
        id: String = "",
        vin: String,
        mobile: String,
        shareFailed: Boolean = false,
        perm: String? = null
    ) {
        // When shareFailed is true, no path in this method posts to cancelAuthModel, resets the
        // message or calls cancelAuth.
        if (!shareFailed) {
            cancellationFailureMessage = null
        }
        // 不知钥匙 ID 时按权限撤销：先查出该手机号、该权限的分享钥匙
        if (id.isEmpty() && perm != null) {
            QuaririaSecureKeyManager.getSharedSecureKeys(arrayListOf(vin), 4, 6, -1, object : QuaririaKeysCallback {
                override fun onSuccess(keys: MutableList<QuaririaSecureKey>?, finished: Boolean) {
                    // Takes the first key whose receiver mobile matches and whose kpre as text
                    // equals perm, for example perm "3" matching kpre 3.
                    val key = keys.orEmpty().firstOrNull { it.receiverMobile == mobile && it.kpre.toString() == perm }
                    // The recursive call omits perm, so it takes the direct-revoke branch even
                    // when keyId is null and becomes "".
                    if (key != null) revokeSharedSecureKey(key.keyId.orEmpty(), vin, mobile, shareFailed)
                    else if (!shareFailed) cancelAuthModel.value = false
                }

                override fun onError(error: QuaririaException?) {
                    if (!shareFailed) cancelAuthModel.value = false
                }
            })
            // Returns so the direct revoke below is not attempted with the empty id.
            return
        }
        QuaririaSecureKeyManager.revokeSharedSecureKey(id, vin, object : QuaririaCallback {
            override fun onSuccess() {
                if (!shareFailed) {
                    // The server-side cancellation runs only after the SDK revoke succeeds. Its
                    // result, not this one, sets cancelAuthModel.
                    cancelAuth(vin, mobile)
                }
            }

            override fun onError(error: QuaririaException?) {
                if (shareFailed) return
                cancelAuthModel.value = false
            }

        })
    }

    //分享钥匙授权
    fun shareSecureKey(
        vin: String,
        kpre: Long,
        startTime: Long,
        endTime: Long,
        mobile: String,
        result: (success: Boolean) -> Unit
    ) {
        authorizationFailureMessage = null
        val toSharedSecureKey = QuaririaSharedSecureKey()
        with(toSharedSecureKey) {
            this.vin = vin
            this.kpre = kpre
            // A start time of zero or less means now. For example, 0 becomes
            // System.currentTimeMillis() at the moment of the call.
            this.startTimestamp = if (startTime <= 0) System.currentTimeMillis() else startTime
            this.endTimestamp = endTime
            this.receiverMobile = mobile
        }
        QuaririaSecureKeyManager.shareSecureKey(toSharedSecureKey, object : QuaririaCallback {
            override fun onSuccess() {
                result(true)
            }

            override fun onError(exception: QuaririaException?) {
                result(false)
            }

        })
    }

    //借车授权
    fun shareCar(requestBody: RequestBody) {
        // Cleared so an earlier lending failure's message does not carry over to this request.
        authorizationFailureMessage = null
        RetrofitManager.getInstance()
            .getApiService(
                BaseUrlUtils.toFenceServiceBaseUrl("https://api.example"),
                com.nx.kv.muserinfo.http.ApiService::class
            )
            .authorized(requestBody)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onFail(error: NetError) {
                    // Set before posting false so observers can show the server's description
                    // alongside the failure.
                    authorizationFailureMessage = businessErrorMessage(error)
                    authorizedModel.value = false
                }

                override fun onSuccess(model: BaseModel) {
                    authorizedModel.value = true
                }

            })
    }

    //关闭秘钥
    fun disableSecureKey(vin: String?, result: () -> Unit) {
        // A null vin is passed as an empty string. The result callback runs on both success and
        // error, after the error toast.
        QuaririaSecureKeyManager.disableSecureKey(vin ?: "", object : QuaririaCallback {
            override fun onSuccess() {
                result()
            }

            override fun onError(error: QuaririaException?) {
                L.showShort(QuaririaEDispose(error))
                result()
            }

        })
    }
}
