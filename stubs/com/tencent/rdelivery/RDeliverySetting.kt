// Stand-in for the Shiply RDelivery SDK (com.tencent.rdelivery, not served): the types and members the
// in-tree files (RDStorageDataReader, businessreport/BusinessReportManager) use, under their names.
package com.tencent.rdelivery

import com.tencent.rdelivery.util.Logger

class RDeliverySetting(
    val systemId: String,
    val appId: String,
    val hostAppVersion: String,
    val androidSystemVersion: String,
    val extraTagStr: String? = null,
    val logger: Logger? = null,
    val enableDetailLog: Boolean = false,
    /** Where business report batches go; empty: reports fail. */
    val businessReportUrl: String = ""
) {
    /** One id per system, app and extra tag. */
    fun generateRDeliveryInstanceIdentifier(): String =
        if (extraTagStr.isNullOrEmpty()) "${systemId}_$appId" else "${systemId}_${appId}_$extraTagStr"

    fun generateDataStorageId(): String = "rdelivery_data_" + generateRDeliveryInstanceIdentifier()
}
