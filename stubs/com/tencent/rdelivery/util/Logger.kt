// Stand-in for the Shiply RDelivery SDK (com.tencent.rdelivery, not served): the types and members the
// in-tree files (RDStorageDataReader, businessreport/BusinessReportManager) use, under their names.
package com.tencent.rdelivery.util

import android.util.Log

/** The SDK's log: ʻ logs when detailed logging is on, ʼ logs an error. */
open class Logger {
    open fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun ʻ(tag: String, msg: String, enableDetailLog: Boolean) {
        if (enableDetailLog) d(tag, msg)
    }

    open fun ʼ(tag: String, msg: String, throwable: Throwable?) {
        Log.e(tag, msg, throwable)
    }
}
