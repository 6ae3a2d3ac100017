/*
 * Fetches a fragment's photo list, journey data and mall configuration, and publishes each result
 * into its own LiveData field, so the fragment observes fields instead of handling callbacks. Each
 * request builds ApiService from a base URL, applies XApi's scheduler and then its API
 * transformer, and subscribes with an ApiSubscriber whose onSuccess or onFail updates the matching
 * field. The companion object separately builds a signed chat client URL, hashing with the
 * String.sha1 extension defined below it.
 */
package com.nx.isuzu.viewModel

import android.arch.lifecycle.MutableLiveData
import com.nx.isuzu.http.ApiService
import com.nx.isuzu.model.JourneyDataModel
import com.nx.isuzu.model.MallConfigModel
import com.nx.isuzu.model.PhotoListModel
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel
import java.security.MessageDigest
import java.util.Locale
import kotlin.random.Random

class ThirdFragmentViewModel : BaseViewModel() {

    /**
     * Holds the latest photo page; a failed request leaves the earlier value in place, unlike the
     * journey and mall fields, which are reset to null.
     */
    var photoListModel = MutableLiveData<PhotoListModel>()
    /**
     * All three arguments are nullable and are passed to the API call unchanged.
     */
    fun getPhotoListInfo(status: Boolean?, pageIndex: Int?, pageSize: Int?) {
        RetrofitManager.getInstance()
            .getApiService(
                BaseUrlUtils.toVehicleCenterBaseUrl(
                    "https://api.vehicle-service.example"
                ), ApiService::class
            )
            .getPhotoListInfo(status, pageIndex, pageSize)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<PhotoListModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(model: PhotoListModel) {
                    photoListModel.value = model
                }
            })
    }

    var journeyDataModel = MutableLiveData<JourneyDataModel>()
    fun getJourneyData(vin: String?, startTime: String?, endTime: String?) {
        RetrofitManager.getInstance()
            .getApiService(
                BaseUrlUtils.toVehicleJourneyBaseUrl(
                    "https://api.vehicle-service.example"
                ), ApiService::class
            )
            .getJourneyData(vin, startTime, endTime)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<JourneyDataModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    // Posting null on failure means observers of this field must handle a null
                    // value.
                    journeyDataModel.value = null
                }

                override fun onSuccess(model: JourneyDataModel) {
                    journeyDataModel.value = model
                }
            })
    }


    var mallConfigModel = MutableLiveData<MallConfigModel>()
    fun getMallConfig(modelCode: String?) {
        // Like getJourneyData, this uses toVehicleJourneyBaseUrl rather than the vehicle center
        // URL used for photos.
        RetrofitManager.getInstance()
            .getApiService(
                BaseUrlUtils.toVehicleJourneyBaseUrl(
                    "https://api.vehicle-service.example"
                ), ApiService::class
            )
            .getMallConfig(modelCode)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<MallConfigModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    mallConfigModel.value = null
                }

                override fun onSuccess(model: MallConfigModel) {
                    mallConfigModel.value = model
                }
            })
    }

    /**
     * Only the failure path has an effect; a successful BaseModel response is received and
     * discarded, so callers get nothing back.
     */
    fun doInLoop(carouselId: String?) {
        RetrofitManager.getInstance()
            .getApiService(BaseUrlUtils.toVehicleJourneyBaseUrl("https://api.vehicle-service.example"), ApiService::class)
            .doInLoop(carouselId)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(model: BaseModel) {
                }
            })
    }

    companion object{
        fun generateUdeskImUrl(
            web_token: String,
            im_user_key: String
        ): String {
            val charPool: List<Char> = ('0'..'9') + ('a'..'z')
            // Draws 16 characters, with repeats allowed, from the 36-character pool of digits and
            // lower-case letters, so each call yields a new nonce.
            val NONCE = (1..16)
                .map { _ -> Random.nextInt(charPool.size) }
                .map(charPool::get)
                .joinToString("")

            // Computed once because the same string must appear both in the signed text and in the
            // returned URL.
            val TIMESTAMP = "" + System.currentTimeMillis()

            // Signature: upper-cased SHA-1 of the query parameters followed by the IM user key
            val signBefore = "nonce=${NONCE}&timestamp=${TIMESTAMP}&web_token=${web_token}&${im_user_key}"
            // The user key is appended bare, with no name= prefix, and is the only signed value
            // left out of the returned URL.
            val signUpper = signBefore.sha1()
            // Locale.ROOT keeps upper-casing independent of device language; hex letters a-f
            // become A-F, e.g. "3f" becomes "3F".
            val SIGNATURE = signUpper.toUpperCase(Locale.ROOT)
            val WEB_PLUGIN_ID = "YOUR_WEB_PLUGIN_ID"

            // The query repeats the exact nonce, timestamp and web_token strings that were signed.
            return "https://im.support-chat.example/im_client/?web_plugin_id=${WEB_PLUGIN_ID}&nonce=${NONCE}&signature=${SIGNATURE}&timestamp=${TIMESTAMP}&web_token=${web_token}"
        }
        /**
         * Hashes the UTF-8 bytes and renders each of the 20 digest bytes as two lower-case hex
         * digits, giving 40 characters.
         */
        fun String.sha1(): String = MessageDigest
            .getInstance("SHA-1")
            .digest(this.toByteArray(Charsets.UTF_8))
            .joinToString("") {
                // %02x pads single-digit values, so byte 10 becomes "0a" rather than "a", and
                // negative bytes print unsigned, e.g. -1 as "ff".
                String.format("%02x", it)
            }

    }
}
