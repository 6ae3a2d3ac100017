/*
 * Helpers for the PKI HTTP calls: JSON request bodies built with one shared Gson, and the backend
 * base URL.
 */
package com.solbedor.libpki.util

import com.google.gson.Gson
import com.nx.kv.commonutils.PrefUtils
import okhttp3.MediaType
import okhttp3.RequestBody

object PkiUtils {
    private val gson = Gson()
     fun toJson(hashMapOf: Map<String, Any?>): RequestBody {
        return RequestBody.create(
            MediaType.parse("application/json"),
            gson.toJson(hashMapOf)
        )
    }
    val baseUrl: String
        get() {
            // A non-null system property wins over the stored environment setting.
            System.getProperty("isuzu.backend")?.let { return it }
//              环境  1  开发，2生产
            val environment = PrefUtils.get<Int>("ENVIRONMENT", 1)
            val url =
                when (environment) {
                    2 -> "https://gateway-prd.example:8115"    //生产地址
                    else -> "https://gateway-uat.example:8114" //测试地址

                }
            return url

        }

}
