// Stand-in for the Shiply RDelivery SDK (com.tencent.rdelivery, not served): the types and members the
// in-tree files (RDStorageDataReader, businessreport/BusinessReportManager) use, under their names.
package com.tencent.rdelivery.businessreport

interface BusinessReportResultListener {
    fun onFail(errCode: Int, failReason: String)

    /** Success, with the report settings the server sent back (null: unchanged). */
    fun ʻ(batch: Int?, reportDelaySeconds: Int?, hitMap: Map<String, String>?)
}
