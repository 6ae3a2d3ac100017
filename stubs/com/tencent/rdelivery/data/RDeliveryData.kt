// Stand-in for the Shiply RDelivery SDK (com.tencent.rdelivery, not served): the types and members the
// in-tree files (RDStorageDataReader, businessreport/BusinessReportManager) use, under their names.
package com.tencent.rdelivery.data

/** One configuration item: its key, value and the sub-task that gave it. */
class RDeliveryData(val key: String) {
    var configValue: String? = null
    var hitSubTaskID: String = ""
}
