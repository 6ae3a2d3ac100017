// Stand-in for the Shiply RDelivery SDK (com.tencent.rdelivery, not served): the types and members the
// in-tree files (RDStorageDataReader, businessreport/BusinessReportManager) use, under their names.
package com.tencent.rdelivery.util

/** A log tag with the instance's extra tag appended, when there is one. */
fun String.ʻ(extraTag: String?): String = if (extraTag.isNullOrEmpty()) this else "${this}_$extraTag"
