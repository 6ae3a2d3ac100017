/*
 * Copies each model's engine start time into the shared settingTime, using 0 when any part is
 * null.
 */
package com.nx.isuzu.fragment.main

import android.arch.lifecycle.Observer

import com.nx.isuzu.activity.settingTime
import com.nx.kv.muserinfo.model.EngineStartTimeModel

object EngineStartTimeObserver : Observer<EngineStartTimeModel> {
    override fun onChanged(t: EngineStartTimeModel?) {
        val time = t?.data?.engineStartTime?.toInt() ?: 0
        settingTime = time
    }
}
