/*
 * Builds Retrofit service proxies aimed at the right backend from a lazily created single
 * instance. getServiceUrl takes the host from the isuzu.backend system property, or else from the
 * stored ENVIRONMENT preference. getApiService uses that host unless the third-party name is
 * passed.
 */
package com.nx.kv.projectstructureutils.base.net

import com.nx.kv.commonutils.PrefUtils

import kotlin.reflect.KClass

class RetrofitManager {

    companion object {
        private var instance: RetrofitManager? = null

        // 第三方服务接口
        const val THIRD_API = "https://third_api"

        // 预设PKI接口
        const val PKI_API = "preset_pki"

        fun getInstance(): RetrofitManager {
            if (instance == null) {
                instance = RetrofitManager()
            }
            return instance!!
        }

        fun getServiceUrl(): String {
            // The isuzu.backend setting (a system property) points every service at one host, e.g. the stand-in.
            System.getProperty("isuzu.backend")?.let { return it }
            // An unset preference defaults to 2, so 0 gives the internal test host, 1 staging, and
            // 2 or any other value production.
            val value = PrefUtils.get("ENVIRONMENT", 2)
            return when(value) {
                0 -> {
                    //测试环境
                    "http://203.0.113.10:8115" //内网环境
                }
                1 -> {
                    "https://staging.example:8114"
                }
                else -> {
                    //生产环境
                    "https://production.example:8115"
                }
            }
        }
    }

    fun <T: Any> getApiService(baseUrlName : String, kApiService: KClass<T>): T {
        // Only the exact THIRD_API name keeps its own address; PKI_API and every other name use
        // getServiceUrl. The slash appended below gives Retrofit the trailing slash it needs on a
        // base URL.
        val baseUrl = if (baseUrlName == THIRD_API) { THIRD_API } else { getServiceUrl() }
        return XApi.getInstance().getRetrofit("$baseUrl/",true).create(kApiService.java)
    }
}
