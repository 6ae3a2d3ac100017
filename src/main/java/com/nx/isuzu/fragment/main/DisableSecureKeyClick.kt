package com.nx.isuzu.fragment.main

import android.widget.Button

import com.quariria.key.QuaririaSecureKeyManager
import com.quariria.key.callback.QuaririaCallback
import com.quariria.key.exception.QuaririaException
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.QuaririaEDispose
import com.nx.kv.baselibrary.log.L

object DisableSecureKeyClick : Function1<Button, Unit> {
    override fun invoke(p1: Button) {
        // With no default car, the empty VIN is passed. Either outcome is shown only as a short
        // toast, with the failure text from QuaririaEDispose.
        QuaririaSecureKeyManager.disableSecureKey(DataManager.defaultCarInfoBean?.vin
                ?: "", object : QuaririaCallback {
            override fun onSuccess() { //注销成功处理逻辑
                L.showShort("注销成功")
            }

            override fun onError(e: QuaririaException?) { //注销失败处理逻辑
                L.showShort(QuaririaEDispose(e))
            }
        })
    }
}
