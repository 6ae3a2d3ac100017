// Stand-in for the Shiply RDelivery SDK (com.tencent.rdelivery, not served): the types and members the
// in-tree files (RDStorageDataReader, businessreport/BusinessReportManager) use, under their names.
package com.tencent.rdelivery.businessreport

import com.tencent.raft.standard.net.IRNetwork
import com.tencent.rdelivery.RDeliverySetting
import org.json.JSONArray
import org.json.JSONObject

/**
 * A batch of events, posted as JSON {"systemId", "appId", "events": [...]} to the setting's
 * businessReportUrl. The answer {"code": 0, "batch"?, "reportDelaySeconds"?, "hitMap"?} is a
 * success; another code, or a failed request, a failure.
 */
class BusinessReportRequest private constructor(
    private val events: List<EventMsg>,
    private val listener: BusinessReportResultListener
) {
    companion object ᐧ {
        fun ʻ(events: List<EventMsg>, listener: BusinessReportResultListener, setting: RDeliverySetting) =
            BusinessReportRequest(events.toList(), listener)

        fun ʻ(request: BusinessReportRequest, netInterface: IRNetwork, setting: RDeliverySetting) {
            if (setting.businessReportUrl.isEmpty()) {
                request.listener.onFail(-1, "no business report url")
                return
            }
            val body = JSONObject()
                .put("systemId", setting.systemId)
                .put("appId", setting.appId)
                .put("events", JSONArray().apply { request.events.forEach { put(it.ٴ()) } })
            netInterface.requestWithMethod(
                "POST", setting.businessReportUrl, mapOf("Content-Type" to "application/json"), body.toString(),
                object : IRNetwork.INetworkResult {
                    override fun onSuccess(body: String?) = request.handleAnswer(body)

                    override fun onFail(code: Int, message: String?) = request.listener.onFail(code, message ?: "")
                })
        }
    }

    private fun handleAnswer(body: String?) {
        val answer = try {
            JSONObject(body ?: "")
        } catch (e: Exception) {
            listener.onFail(-2, "bad answer: $body")
            return
        }
        val code = answer.optInt("code", -3)
        if (code != 0) {
            listener.onFail(code, answer.optString("msg"))
            return
        }
        val hitMap = answer.optJSONObject("hitMap")?.let { map -> map.keys().asSequence().associateWith { map.getString(it) } }
        listener.ʻ(
            if (answer.has("batch")) answer.getInt("batch") else null,
            if (answer.has("reportDelaySeconds")) answer.getInt("reportDelaySeconds") else null,
            hitMap
        )
    }
}
