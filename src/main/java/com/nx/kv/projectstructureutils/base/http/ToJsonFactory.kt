/*
 * Turns request parameters into OkHttp bodies with the application/json media type. The toJson
 * overloads serialize a list of maps or a single map with a new Gson, while jsonToRequestBody uses
 * the given text as is. Each path posts the text on RxBus under the "myLog" tag before building
 * the body, and the map paths also log it through L.
 */
package com.nx.kv.projectstructureutils.base.http

import com.blankj.rxbus.RxBus
import com.google.gson.Gson
import com.nx.kv.baselibrary.log.L

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 *    desc   : map 转 Json
 */
object ToJsonFactory {

    fun toJson(hashMapOf: List<HashMap<String, Any>>): RequestBody {
        val jsonObject = Gson().toJson(hashMapOf)
        L.i(jsonObject)
        RxBus.getDefault().post("请求参数：\n" + jsonObject + "\n", "myLog")
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject)
        return body
    }

    fun jsonToRequestBody(strEntity: String): RequestBody {
        RxBus.getDefault().post("请求参数：\n" + strEntity + "\n", "myLog")
        val body = RequestBody.create(MediaType.parse("application/json"), strEntity)
        return body
    }

    fun toJson(hashMapOf: Map<String, Any?>): RequestBody {
        val jsonObject = Gson().toJson(hashMapOf)
        RxBus.getDefault().post("请求参数：\n" + jsonObject + "\n", "myLog")
        L.i(jsonObject)
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject)
        return body
    }
}
