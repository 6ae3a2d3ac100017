/*
 * Relays the vehicle key SDK's connection callbacks onto the UI thread of the FirstFragment that
 * owns this listener. On connect, disconnect and pairing events it updates the fragment's dialog,
 * its Bluetooth button state and its pair-code views. Every callback posts through the fragment's
 * activity, so nothing runs while the fragment has no activity. A connect failure schedules one
 * retry after 10 seconds through the fragment's retryConnectDispose field.
 */
package com.nx.isuzu.fragment.main

import android.annotation.SuppressLint
import com.quariria.key.exception.QuaririaException
import com.quariria.key.listener.VehicleConnectListener
import com.nx.isuzu.R
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.QuaririaEDispose
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.concurrent.TimeUnit

class FirstFragmentVehicleConnectListener(private val fragment: FirstFragment) : VehicleConnectListener() {
    override fun onConnected(vin: String?) {
        fragment.activity?.runOnUiThread {
            L.showShort("车辆连接成功")
            fragment.hideDialog()
            fragment.blueBtnStatus(true)
        }
    }

    @SuppressLint("CheckResult")
    override fun onConnectFail(vin: String, exception: QuaririaException) {
        fragment.activity?.runOnUiThread {
            // The error toast appears only while forceActiveL is set, and the flag is then
            // cleared, so later failures stay silent until the fragment sets it again.
            if (fragment.forceActiveL) {
                L.showShort(QuaririaEDispose(exception))
            }
            fragment.forceActiveL = false
            fragment.hideDialog()
            fragment.blueBtnStatus(false)
            //10秒后重新激活蓝牙
            fragment.retryConnectDispose?.dispose()
            // Disposing the previous timer first means repeated failures restart the 10 second
            // countdown instead of stacking several pending retries.
            fragment.retryConnectDispose = Observable.timer(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    //检查Info对象不为空才可重连
                    DataManager.bleInfo?.data?.let {
                        L.i("=== requestPremission 06")
                        // This starts the permission and connect flow again, and if that flow
                        // fails, this callback schedules another timer.
                        fragment.requestBlueToothPremission()
                    }
                        ?: run {
                            // Without BLE info, no retry is made until a later failure starts a
                            // new timer.
                            fragment.retryConnectDispose?.dispose()
                            L.showShort("暂未获取到蓝牙信息,请稍后再试")
                        }
                })
        }
    }

    override fun onDisconnect(vin: String) {
        fragment.activity?.runOnUiThread {
            L.showShort("车辆断开连接了")
            fragment.hideDialog()
            fragment.blueBtnStatus(false)
        }
    }

    override fun onReceivePairCode(vin: String, pairCode: String) {
        fragment.activity?.runOnUiThread {
            L.i("配对码$pairCode")
            // This needs the fragment's view to exist, because view!! throws when it is null.
            fragment.view!!.findViewById<RelativeLayout>(R.id.pairCode_r)?.show()
            fragment.view!!.findViewById<TextView>(R.id.pairCode_t)?.text = "配对码：$pairCode"
        }
    }

    override fun onPairCompleted() {
        fragment.activity?.runOnUiThread {
            // This hides the pair-code panel that onReceivePairCode showed.
            fragment.view!!.findViewById<RelativeLayout>(R.id.pairCode_r)?.gone()
            fragment.hideDialog()
        }
    }


    override fun onReceiveVehicleStatus(vin: String?, statusInfoBytes: ByteArray?) {
        // The status bytes are only passed to the base class and are not read here.
        super.onReceiveVehicleStatus(vin, statusInfoBytes)
    }
}
