// Stand-in for the Shiply RDelivery SDK (com.tencent.rdelivery, not served): the types and members the
// in-tree files (RDStorageDataReader, businessreport/BusinessReportManager) use, under their names.
package com.tencent.rdelivery.businessreport

import org.json.JSONObject

/** How business events are reported: batch size, delay between batches, sampling per event. */
class ReportConfig() {
    private var batch = 20
    private var reportDelaySeconds = 5
    private val hitMap = mutableMapOf<String, String>()

    /** From the JSON that ʾ() wrote. */
    constructor(json: String) : this() {
        val obj = JSONObject(json)
        batch = obj.optInt("batch", batch)
        reportDelaySeconds = obj.optInt("reportDelaySeconds", reportDelaySeconds)
        obj.optJSONObject("hitMap")?.let { map -> map.keys().forEach { hitMap[it] = map.getString(it) } }
    }

    /** Most events a batch carries. */
    fun ʻ(): Int = batch

    /** Delay before the next batch, in ms. */
    fun ʼ(): Long = reportDelaySeconds * 1000L

    /** Event name -> n: one event in n is kept. */
    fun ʽ(): Map<String, String> = hitMap

    fun ʾ(): String = JSONObject()
        .put("batch", batch)
        .put("reportDelaySeconds", reportDelaySeconds)
        .put("hitMap", JSONObject(hitMap as Map<*, *>))
        .toString()

    /** Takes the values the server sent; null keeps the current one. */
    fun ʻ(newBatch: Int?, newReportDelaySeconds: Int?, newHitMap: Map<String, String>?) {
        newBatch?.let { batch = it }
        newReportDelaySeconds?.let { reportDelaySeconds = it }
        newHitMap?.let {
            hitMap.clear()
            hitMap.putAll(it)
        }
    }
}
