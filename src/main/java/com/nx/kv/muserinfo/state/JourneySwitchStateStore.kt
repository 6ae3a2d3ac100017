/*
 * Keeps the journey switch state for one vehicle at a time and publishes it to observers through a
 * LiveData. requestJourneySwitch returns a cached value when the key matches, and otherwise starts
 * at most one network load per key. In experience mode it skips the network and publishes a
 * disabled switch. clear() raises a version counter so that responses to loads started earlier are
 * dropped.
 */
package com.nx.kv.muserinfo.state

import android.arch.lifecycle.MutableLiveData

import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.muserinfo.http.ApiService
import com.nx.kv.muserinfo.model.CarJourneySwitch
import com.nx.kv.muserinfo.model.CarJourneySwitchInner
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi

object JourneySwitchStateStore {

    val journeySwitchLiveData = MutableLiveData<CarJourneySwitch>()

    /**
     * Only one entry is cached, and cacheModel replaces it whenever a new key is stored.
     */
    private var cachedKey: String? = null
    private var cachedValue: CarJourneySwitch? = null
    /**
     * Key of the load in flight, used to block duplicate requests and to tell whether a response
     * is still the latest one.
     */
    private var loadingKey: String? = null
    private var stateVersion = 0

    fun requestJourneySwitch(energyType: String?, vin: String?) {
        if (BaseApplication.experienceMode) {
            updateJourneySwitch(energyType, vin, enabled = false)
            return
        }
        if (vin.isNullOrBlank()) {
            return
        }
        val key = buildCacheKey(energyType, vin)
        // Captured before any early return, so both callbacks compare against the version that was
        // current when the request started.
        val requestVersion = stateVersion

        if (cachedKey == key && cachedValue != null) {
            journeySwitchLiveData.value = cachedValue
            return
        }

        // A repeated call for the same key while its load is pending starts nothing and relies on
        // the first response.
        if (loadingKey == key) {
            return
        }

        loadingKey = key
        RetrofitManager.getInstance()
            .getApiService(BaseUrlUtils.toVehicleJourneyBaseUrl("https://api.tsp.example"), ApiService::class)
            .getCarJourneySwitch(energyType, vin)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<CarJourneySwitch>() {
                override fun onFail(error: NetError) {
                    // Ignore responses that arrive after clear()
                    if (requestVersion != stateVersion) {
                        return
                    }
                    // Releases the slot only if no newer key has replaced it, so a failure never
                    // frees another request's slot.
                    if (loadingKey == key) {
                        loadingKey = null
                    }
                }

                override fun onSuccess(model: CarJourneySwitch) {
                    if (requestVersion != stateVersion) {
                        return
                    }
                    // A newer request for another VIN has taken over; drop this older response.
                    if (loadingKey != key) {
                        return
                    }
                    loadingKey = null
                    cacheModel(key, model)
                }
            })
    }

    /**
     * Builds status 1 for enabled and 0 for disabled and caches it under the current mode's key; a
     * null vin gives the key "normal|".
     */
    fun updateJourneySwitch(energyType: String?, vin: String?, enabled: Boolean) {
        val key = buildCacheKey(energyType, vin)
        val data = CarJourneySwitch(
            CarJourneySwitchInner(
                vin = vin,
                status = if (enabled) 1 else 0
            )
        )
        cacheModel(key, data)
    }

    fun clear() {
        stateVersion += 1
        cachedKey = null
        cachedValue = null
        loadingKey = null
    }

    private fun cacheModel(key: String?, model: CarJourneySwitch) {
        cachedKey = key
        cachedValue = model
        // LiveData.setValue must run on the main thread.
        journeySwitchLiveData.value = model
    }

    private fun buildCacheKey(energyType: String?, vin: String?): String {
        val modePrefix = if (BaseApplication.experienceMode) "experience" else "normal"
        // For vin "V1" in normal mode this gives "normal|V1". Entering experience mode changes the
        // prefix, so a value cached in normal mode is not reused.
        return "$modePrefix|${vin.orEmpty()}"
    }
}
