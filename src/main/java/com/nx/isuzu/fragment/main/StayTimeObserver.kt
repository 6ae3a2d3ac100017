/*
 * Shows the engine start time from each EngineTimeModel and keeps the stay time refreshed. When a
 * start time is present, any previous timer in fragment.stayTimeDispose is disposed before a new
 * one starts. Without a start time the label is hidden and the existing timer keeps running.
 */
package com.nx.isuzu.fragment.main

import android.arch.lifecycle.Observer
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.utils.DataManager
import com.nx.kv.commonextensions.hide
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.DateUtil
import com.nx.kv.muserinfo.model.EngineTimeModel
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class StayTimeObserver(val fragment:FirstFragment):Observer<EngineTimeModel>{

    override fun onChanged(t: EngineTimeModel?) {

        t?.data?.startTime?.let {
            fragment.view!!.findViewById<TextView>(R.id.start_engine_time).show()
            fragment.view!!.findViewById<TextView>(R.id.start_engine_time).text = "启动时间: " + DateUtil.timeStampToDate(t?.data?.startTime?.toLong().toString(), "yyyy-MM-dd HH:mm")
            fragment.stayTimeDispose?.run {
                if (!this.isDisposed) dispose()
            }
            // First tick after 30 seconds, then every 30; each tick re-reads the current default
            // VIN.
            fragment.stayTimeDispose = Observable.interval(30, 30, TimeUnit.SECONDS).subscribeBy {
                fragment.carsManageViewModel.stayTime(DataManager.defaultCarInfoBean?.vin ?: "")
            }
        } ?:  fragment.view!!.findViewById<TextView>(R.id.start_engine_time).hide()

    }
}
