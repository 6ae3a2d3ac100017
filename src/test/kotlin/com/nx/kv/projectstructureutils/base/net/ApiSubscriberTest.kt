/*
 * Runs XApi requests against a local HttpServer whose reply status and body each test sets, and
 * checks how ApiSubscriber sorts the outcome into success, BusinessError, AuthError, OtherError or
 * NoConnectError. request builds the call with XApi's scheduler and a transformer, then waits for
 * onSuccess or onFail. Of the HTTP errors tried, 401 is expected to be posted on
 * ApiSubscriber.HTTP_ERROR_TAG and 500 is not.
 */
package com.nx.kv.projectstructureutils.base.net

import android.os.Looper
import com.blankj.rxbus.RxBus
import com.google.gson.Gson
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.sun.net.httpserver.HttpServer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.http.GET
import java.net.InetSocketAddress

interface TestService {
    @GET("reply")
    fun reply(): Flowable<BaseModel>
}

/** Requests through XApi against a local server, answered with the status and body set here. */
@RunWith(RobolectricTestRunner::class)
class ApiSubscriberTest {
    private var status = 200
    private var body = ""
    /**
     * Port 0 takes a free port. The handler reads status and body when a request arrives, so a
     * test must set them before calling request.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val bytes = body.toByteArray()
            // A length of -1 sends no body when the body is empty.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    /**
     * The base URL is built from the port the server actually bound.
     */
    private val service = XApi.getInstance()
        .getRetrofit("http://127.0.0.1:${server.address.port}/", true).create(TestService::class.java)

    private var success: BaseModel? = null
    private var failure: NetError? = null

    @After
    fun stop() {
        // Errors from stopping are dropped, because noConnectionFailsAsNoConnect stops the server
        // itself.
        runCatching { server.stop(0) }
    }

    /**
     * The default transformer is getApiTransformer, which turns non-success codes into failures,
     * whereas getApiTransformerNoFilter passes them on.
     */
    private fun request(transformer: FlowableTransformer<BaseModel, BaseModel> = XApi.getApiTransformer()) {
        service.reply().compose(XApi.getScheduler()).compose(transformer)
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onSuccess(model: BaseModel) {
                    success = model
                }

                override fun onFail(error: NetError) {
                    failure = error
                }
            })
        // Waits up to 10 seconds, idling the main looper every 10 ms so that callbacks queued
        // there get to run.
        val until = System.currentTimeMillis() + 10_000
        while (success == null && failure == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun successCodeReachesOnSuccess() {
        body = """{"code":"000000","description":"ok"}"""
        request()
        assertEquals("ok", success?.description)
        assertNull(failure)
    }

    @Test
    fun businessCodeFailsWithTheBodyAsJson() {
        body = """{"code":"100001","description":"bad code"}"""
        request()
        assertNull(success)
        assertEquals(NetError.BusinessError, failure?.type)
        // The failure's message is the whole reply body as JSON, so the code and description can
        // be read back from it.
        val model = Gson().fromJson(failure?.message, BaseModel::class.java)
        assertEquals("100001", model.code)
        assertEquals("bad code", model.description)
    }

    @Test
    fun noFilterPassesBusinessCodeOn() {
        body = """{"code":"000002","description":"appeal"}"""
        request(XApi.getApiTransformerNoFilter())
        assertEquals("000002", success?.code)
    }

    @Test
    fun http401FailsAsAuthAndPostsHttpError() {
        val posted = mutableListOf<Int>()
        RxBus.getDefault().subscribe(this, ApiSubscriber.HTTP_ERROR_TAG, object : RxBus.Callback<Int>() {
            override fun onEvent(t: Int) {
                posted.add(t)
            }
        })
        status = 401
        request()
        // One more idle lets anything still queued on the main looper run before the subscription
        // is removed.
        shadowOf(Looper.getMainLooper()).idle()
        RxBus.getDefault().unregister(this)
        assertEquals(NetError.AuthError, failure?.type)
        assertEquals(listOf(401), posted)
    }

    @Test
    fun otherHttpErrorCarriesItsBodyAndIsNotPosted() {
        val posted = mutableListOf<Int>()
        RxBus.getDefault().subscribe(this, ApiSubscriber.HTTP_ERROR_TAG, object : RxBus.Callback<Int>() {
            override fun onEvent(t: Int) {
                posted.add(t)
            }
        })
        status = 500
        body = "server down"
        request()
        shadowOf(Looper.getMainLooper()).idle()
        RxBus.getDefault().unregister(this)
        assertEquals(NetError.OtherError, failure?.type)
        assertEquals("server down", failure?.message)
        assertEquals(emptyList<Int>(), posted)
    }

    @Test
    fun noConnectionFailsAsNoConnect() {
        // With the server stopped, the connection fails, and that maps to NoConnectError.
        server.stop(0)
        request()
        assertEquals(NetError.NoConnectError, failure?.type)
    }
}
