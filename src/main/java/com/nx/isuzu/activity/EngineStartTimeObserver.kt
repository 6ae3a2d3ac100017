/*
 * Observer that stores the reported engine start duration in settingTime, using 0 when the value
 * is missing or not numeric.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import com.nx.kv.muserinfo.model.EngineStartTimeModel

/**
 * description: 获取发动机启动定时的时长
 */
object EngineStartTimeObserver : Observer<EngineStartTimeModel> {
    override fun onChanged(model: EngineStartTimeModel?) {
        val engineStartTime = model?.data?.engineStartTime?.toIntOrNull() ?: 0
        // 设置引擎启功时长
        settingTime = engineStartTime
    }

}
