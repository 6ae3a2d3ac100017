/*
 * Tries to read a network error's message as a BaseModel JSON body; any exception raised along the
 * way is caught and printed, so it does not reach the caller.
 */
package com.nx.kv.projectstructureutils.base.net

import android.text.TextUtils

import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.projectstructureutils.base.model.BaseModel

/**
 * @Description: 网络异常处理中心
 */
object HttpExceptionHandler {

    fun handle(error: NetError) {
        try {
            val model = JsonUtils.parseObject(error.message, BaseModel::class.java)
            // 结果暂未使用
            TextUtils.isEmpty(model.description)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
