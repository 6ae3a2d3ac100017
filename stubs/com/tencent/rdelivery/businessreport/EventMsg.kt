// Stand-in for the Shiply RDelivery SDK (com.tencent.rdelivery, not served): the types and members the
// in-tree files (RDStorageDataReader, businessreport/BusinessReportManager) use, under their names.
package com.tencent.rdelivery.businessreport

import org.json.JSONObject

/** One business event waiting to be reported, stored as JSON under its id. */
class EventMsg() {
    private var event = ""
    private var id = ""
    private var systemId = ""
    private var hostAppVersion = ""
    private var androidSystemVersion = ""
    private var timestamp = 0L
    private var sdkVersion = ""
    private var networkStatus = 0
    private var costTimeMillis = 0L
    private var sampling = 1
    private var errCode = 0
    private var retryCount = 0
    private val extInfo = mutableMapOf<String, String>()

    constructor(other: EventMsg) : this() {
        copyFrom(ٴ.ʻ(other.ٴ()))
    }

    private fun copyFrom(o: EventMsg) {
        event = o.event; id = o.id; systemId = o.systemId; hostAppVersion = o.hostAppVersion
        androidSystemVersion = o.androidSystemVersion; timestamp = o.timestamp; sdkVersion = o.sdkVersion
        networkStatus = o.networkStatus; costTimeMillis = o.costTimeMillis; sampling = o.sampling
        errCode = o.errCode; retryCount = o.retryCount; extInfo.clear(); extInfo.putAll(o.extInfo)
    }

    /** Times it was sent. */
    fun ˊ(): Int = retryCount
    fun ʽ(count: Int) { retryCount = count }
    fun ʽ(name: String) { event = name }
    fun ˉ(uuid: String) { id = uuid }
    fun ˈ(system: String) { systemId = system }
    fun ʻ(appVersion: String) { hostAppVersion = appVersion }
    fun ˆ(osVersion: String) { androidSystemVersion = osVersion }
    fun ʼ(time: Long) { timestamp = time }
    fun ʾ(version: String) { sdkVersion = version }
    fun ʼ(status: Int) { networkStatus = status }
    fun ʻ(cost: Long) { costTimeMillis = cost }
    fun ʾ(count: Int) { sampling = count }
    fun ʻ(code: Int) { errCode = code }
    fun ˈ(): MutableMap<String, String> = extInfo

    /** The storage key. */
    fun ـ(): String = id

    /** For logs. */
    fun ʿ(): String = "$event($id, cost $costTimeMillis ms, retry $retryCount)"

    fun ٴ(): JSONObject = JSONObject()
        .put("event", event).put("id", id).put("systemId", systemId).put("hostAppVersion", hostAppVersion)
        .put("androidSystemVersion", androidSystemVersion).put("timestamp", timestamp).put("sdkVersion", sdkVersion)
        .put("networkStatus", networkStatus).put("costTime", costTimeMillis).put("sampling", sampling)
        .put("errCode", errCode).put("retryCount", retryCount).put("extInfo", JSONObject(extInfo as Map<*, *>))

    companion object ٴ {
        fun ʻ(json: JSONObject): EventMsg = EventMsg().apply {
            event = json.getString("event")
            id = json.getString("id")
            systemId = json.optString("systemId")
            hostAppVersion = json.optString("hostAppVersion")
            androidSystemVersion = json.optString("androidSystemVersion")
            timestamp = json.optLong("timestamp")
            sdkVersion = json.optString("sdkVersion")
            networkStatus = json.optInt("networkStatus")
            costTimeMillis = json.optLong("costTime")
            sampling = json.optInt("sampling", 1)
            errCode = json.optInt("errCode")
            retryCount = json.optInt("retryCount")
            json.optJSONObject("extInfo")?.let { map -> map.keys().forEach { extInfo[it] = map.getString(it) } }
        }
    }
}
