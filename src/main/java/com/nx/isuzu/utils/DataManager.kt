/*
 * Keeps the signed-in user's session and vehicle state in one process-wide object, and writes each
 * stored property to PrefUtils when it is assigned so values survive restarts. Each property
 * starts from its saved value, falling back to a freshly built default object. updateCurrentCars
 * chooses the active car and drops its real-time data when the VIN changes. Remote command lists
 * are cached per VIN with a write timestamp and go stale after a day. logout clears the caches and
 * credentials, then opens LoginActivity.
 */
package com.nx.isuzu.utils

import android.content.Intent
import com.quariria.key.QuaririaSecureKeyManager
import com.quariria.key.business.bean.QuaririaSecureKey
import com.nx.isuzu.IApplication
import com.nx.isuzu.activity.LoginActivity
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.model.BleBeanModel
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.muserinfo.model.CarRealTimeData
import com.nx.kv.muserinfo.model.CarsModel
import com.nx.kv.muserinfo.model.LoginBean
import com.nx.kv.muserinfo.model.UserInfoBean
import com.nx.kv.muserinfo.state.JourneySwitchStateStore
import com.nx.kv.remote.model.RemoteCmdListModel
import com.nx.kv.remote.model.RemoteListModel
import org.jetbrains.anko.intentFor

object DataManager {
    private const val DEFAULT_AIR_TARGET_TEMPERATURE = 24
    private const val AIR_TARGET_TEMPERATURE_KEY_PREFIX = "airTargetTemperature_"

    var userInfoBean: UserInfoBean? = PrefUtils.get("UserInfo", UserInfoBean())
        set(value) {
            field = value
            PrefUtils.put("UserInfo", value)
        }

    var loginInfoBean: LoginBean? = PrefUtils.get("LoginInfo", LoginBean())
        set(value) {
            field = value
            PrefUtils.put("LoginInfo", value)
            // The token is also saved on its own under "TOKEN", or as "" when the bean or its
            // token is null, so clearing the login blanks it too.
            var accessToken = ""
            value?.data?.token?.let {
                accessToken = it
            }
            PrefUtils.put("TOKEN", accessToken)
        }

    var allCarsInfoBean: CarsModel? = PrefUtils.get("allCarsInfo", CarsModel())
        set(value) {
            field = value
            PrefUtils.put("allCarsInfo", value)
        }

    var defaultCarInfoBean: CarModelPageData? = PrefUtils.get("defaultCarInfo", CarModelPageData())
        set(value) {
            field = value
            PrefUtils.put("defaultCarInfo", value)
        }

    var carRealTimeBean: CarRealTimeData? = PrefUtils.get("carRealTimeInfo", CarRealTimeData())
        set(value) {
            val vin = defaultCarInfoBean?.vin.orEmpty()
            // A non-null snapshot is dropped when VehicleControlStatusCenter.accept returns false,
            // leaving both the field and prefs unchanged; null, or no current VIN, is always
            // stored.
            if (value != null && vin.isNotBlank() && !VehicleControlStatusCenter.accept(vin, value)) {
                return
            }
            field = value
            PrefUtils.put("carRealTimeInfo", value)
        }

    var remoteListModel: RemoteListModel? = PrefUtils.get("remoteListModel", RemoteListModel())
        set(value) {
            field = value
            PrefUtils.put("remoteListModel", value)
        }

    var bleInfo: BleBeanModel? = PrefUtils.get("BLE_INFO", BleBeanModel())
        set(value) {
            field = value
            PrefUtils.put("BLE_INFO", value)
        }

    var authoriedCmdListModel: QuaririaSecureKey? = PrefUtils.get("authoriedCmdListModel", QuaririaSecureKey())
        set(value) {
            field = value
            PrefUtils.put("authoriedCmdListModel", value)
        }

    private var updatedAvatarSource: String? = null
    private var updatedAvatarDisplayUrl: String? = null
    /**
     * Goes up by one on each markAvatarUpdated call, and only this object can change it.
     */
    var avatarRevision: Long = 0L
        private set

    fun markAvatarUpdated(source: String?, displayUrl: String?) {
        updatedAvatarSource = source?.trim()
        updatedAvatarDisplayUrl = displayUrl?.trim()
        avatarRevision += 1L
    }

    fun resolveAvatarDisplayUrl(source: String?): String {
        val normalizedSource = source?.trim().orEmpty()
        val resolvedDisplayUrl = updatedAvatarDisplayUrl.orEmpty()
        // After markAvatarUpdated(" a.jpg ", "u"), resolveAvatarDisplayUrl("a.jpg") gives "u"; any
        // other source comes back trimmed, and null gives "".
        return if (normalizedSource.isNotEmpty() &&
            normalizedSource == updatedAvatarSource &&
            resolvedDisplayUrl.isNotEmpty()
        ) {
            resolvedDisplayUrl
        } else {
            normalizedSource
        }
    }

    /**
     * The key is per VIN, with a null or blank VIN sharing "default"; a missing value reads as 24
     * and a stored 35 reads as 32.
     */
    fun getAirTargetTemperature(vin: String? = defaultCarInfoBean?.vin): Int {
        val key = AIR_TARGET_TEMPERATURE_KEY_PREFIX + vin?.trim().orEmpty().ifEmpty { "default" }
        return PrefUtils.get(key, DEFAULT_AIR_TARGET_TEMPERATURE)
            .coerceIn(18, 32)
    }

    fun setAirTargetTemperature(value: Int, vin: String? = defaultCarInfoBean?.vin) {
        val key = AIR_TARGET_TEMPERATURE_KEY_PREFIX + vin?.trim().orEmpty().ifEmpty { "default" }
        // Clamped before saving as well, so 10 is stored as 18.
        PrefUtils.put(key, value.coerceIn(18, 32))
    }

    fun remoteCmdListCacheKey(vin: String?): String {
        return "remoteCmdListModel_${vin?.trim().orEmpty().ifEmpty { "default" }}"
    }

    private fun remoteCmdListCacheTimestampKey(vin: String?): String {
        return "${remoteCmdListCacheKey(vin)}_timestamp"
    }

    fun remoteCmdListModelFor(vin: String?): RemoteCmdListModel? {
        val model: RemoteCmdListModel = PrefUtils.get(
            remoteCmdListCacheKey(vin),
            RemoteCmdListModel()
        )
        // No cached list, with data null, counts as a miss.
        if (model.data == null) return null
        // A missing timestamp reads as 0, so such an entry is always stale; saved at T, a read at
        // T+86,400,000 ms returns null.
        val cachedAt: Long = PrefUtils.get(remoteCmdListCacheTimestampKey(vin), 0L)
        // Cached command lists expire after one day
        if (System.currentTimeMillis() - cachedAt >= 24 * 60 * 60 * 1000L) {
            return null
        }
        return model
    }

    fun putRemoteCmdListModel(vin: String?, value: RemoteCmdListModel?) {
        if (value == null) return
        PrefUtils.put(remoteCmdListCacheKey(vin), value)
        PrefUtils.put(remoteCmdListCacheTimestampKey(vin), System.currentTimeMillis())
    }

    fun clearRemoteCmdListCache(vin: String?) {
        PrefUtils.put(remoteCmdListCacheKey(vin), null)
        PrefUtils.put(remoteCmdListCacheTimestampKey(vin), null)
    }

    fun clearAllRemoteCmdListCache() {
        // Gathers the trimmed VINs of all cars plus the current car in a set so each is cleared
        // once, then clears the "default" entry used for a null VIN.
        val vins = mutableSetOf<String>()
        allCarsInfoBean?.data?.pageData.orEmpty().forEach { page ->
            page.vin?.trim()?.takeIf { it.isNotEmpty() }?.let { vins.add(it) }
        }
        defaultCarInfoBean?.vin?.trim()?.takeIf { it.isNotEmpty() }?.let { vins.add(it) }
        vins.forEach(::clearRemoteCmdListCache)
        clearRemoteCmdListCache(null)
    }

    var remoteCmdListModel: RemoteCmdListModel?
        get() = remoteCmdListModelFor(defaultCarInfoBean?.vin)
        set(value) {
            putRemoteCmdListModel(defaultCarInfoBean?.vin, value)
        }

    fun updateCurrentCars(cars: CarsModel?): CarModelPageData? {
        // Only a page with isDefault "true" counts, and only if its type is OWNER or AUTHORIZED,
        // or APPEAL with status SUCCEED; otherwise the current car becomes null.
        val currentCar = cars?.data?.pageData?.firstOrNull { page ->
            when {
                page.isDefault != "true" -> false
                page.type == "OWNER" || page.type == "AUTHORIZED" -> true
                page.type == "APPEAL" -> page.status == "SUCCEED"
                else -> false
            }
        }
        // Read before defaultCarInfoBean is replaced. VINs compare trimmed and case-insensitively,
        // so a switch to or from no car also clears the real-time data; null skips the accept
        // check.
        val oldVin = defaultCarInfoBean?.vin?.trim().orEmpty()
        val newVin = currentCar?.vin?.trim().orEmpty()

        allCarsInfoBean = cars
        defaultCarInfoBean = currentCar
        if (!oldVin.equals(newVin, ignoreCase = true)) {
            carRealTimeBean = null
        }
        return currentCar
    }

    fun isCurrentVehicleEv(): Boolean {
        val vin = defaultCarInfoBean?.vin?.trim().orEmpty()
        if (vin.isEmpty()) return false

        val realTime = carRealTimeBean ?: return false
        val realTimeDeviceId = realTime.deviceId?.trim().orEmpty()
        // A snapshot whose deviceId names another VIN belongs to a different car, so it is not EV;
        // an empty deviceId is accepted.
        if (realTimeDeviceId.isNotEmpty() && !vin.equals(realTimeDeviceId, ignoreCase = true)) {
            return false
        }

        return realTime.energyType?.trim().equals("EV", ignoreCase = true)
    }

    fun logout() {
        // Runs while the car list is still set, since clearAllRemoteCmdListCache reads it. Nulling
        // loginInfoBean also blanks "TOKEN".
        VehicleControlStatusCenter.history.clear()
        clearAllRemoteCmdListCache()
        userInfoBean = null
        loginInfoBean = null
        JourneySwitchStateStore.clear()
        QuaririaSecureKeyManager.logout()
        PrefUtils.put("IS_OUT", false)
        val application = IApplication.getBaseApplication()
        val intent = application.intentFor<LoginActivity>()
        // Starting from the application context needs NEW_TASK, and CLEAR_TASK removes the
        // activities already open so LoginActivity is the only one left.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        application.startActivity(intent)
    }
}
