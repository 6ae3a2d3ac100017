/*
 * When run, maps the stored raw error text through resolveInitializationErrorMessage and passes
 * the result to L.showShort.
 */
package com.nx.isuzu.fragment.main

import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.kv.baselibrary.log.L

class ErrorMessageRunnable(private val errorMsg:String) : Runnable {
    override fun run() {
        L.showShort(BluetoothFeatureHelper.resolveInitializationErrorMessage(errorMsg))
    }
}
