/*
 * OkHttp interceptor that sends requests carrying the header domain: dynamic to the host in
 * PkiUtils.baseUrl. The marker header is removed from every request, and unmarked requests
 * continue with their original URL.
 */
package com.nx.kv.projectstructureutils.base.net

import android.text.TextUtils
import android.util.Log

import com.solbedor.libpki.util.PkiUtils

import java.io.IOException

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 *
 * Url拦截
 */
class DynamicUrlInterceptor: Interceptor {

    companion object {
        const val TAG = "DynamicUrl"

        const val Domain = "domain" //分区

        const val Dynamic = "dynamic" //动态变化分区
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response {
        val request = chain!!.request()
        // 获取原始的url
        val url = request.url()!!
        //获取头信息的分区命名
        val isDynamic = TextUtils.equals(request.header(Domain), Dynamic)
        val builder = request.newBuilder()
        // Removed before either branch, so the marker header never reaches the server.
        builder.removeHeader(Domain)
        if (isDynamic) {
            val httpUrl = HttpUrl.parse(PkiUtils.baseUrl)
            Log.w(TAG, "intercept new url: $httpUrl")
            //根据老的url,重建新的url
            val newUrl = url.newBuilder()
                .scheme(httpUrl!!.scheme())
                .host(httpUrl.host())
                .port(httpUrl.port())
                .build()
            val response: Response = chain.proceed(builder.url(newUrl).build())

            return response
        }
        return chain.proceed(builder.build())
    }

}
