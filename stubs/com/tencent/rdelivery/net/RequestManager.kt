// Stand-in for the Shiply RDelivery SDK (com.tencent.rdelivery, not served): the types and members the
// in-tree files (RDStorageDataReader, businessreport/BusinessReportManager) use, under their names.
package com.tencent.rdelivery.net

import com.tencent.rdelivery.data.RDeliveryData
import com.tencent.rdelivery.util.Logger
import com.tencent.rdelivery.util.ʻ
import org.json.JSONObject

class RequestManager private constructor() {

    companion object י {
        private const val TAG = "RDelivery_RequestManager"

        /** Reads an item stored as {"key": ..., "value": ..., "hit_sub_task_id": ...}; throws without a key. */
        fun ʻ(json: JSONObject, extraTagStr: String?, logger: Logger?, enableDetailLog: Boolean): RDeliveryData {
            val data = RDeliveryData(json.getString("key"))
            data.configValue = if (json.isNull("value")) null else json.optString("value")
            data.hitSubTaskID = json.optString("hit_sub_task_id")
            logger?.ʻ(TAG.ʻ(extraTagStr), "decode key = ${data.key}", enableDetailLog)
            return data
        }
    }
}
