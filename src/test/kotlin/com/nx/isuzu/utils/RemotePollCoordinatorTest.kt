/*
 * Drives RemotePollCoordinator with fake requests and a TestScheduler, counting the status and
 * vehicle requests it makes and recording each callback as a string. Setup routes the computation
 * scheduler to the test clock and the main thread to trampoline, so advancing the clock runs all
 * work on the test thread. Teardown resets both plugins. Each poll advances ten minutes of virtual
 * time, and each assertion then reads how the poll ended.
 */
package com.nx.isuzu.utils

import com.nx.kv.remote.model.RemoteStatusData
import com.nx.kv.remote.model.RemoteStatusModel
import com.trello.rxlifecycle2.RxLifecycle
import io.reactivex.Observable
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** The remote command's status polling: when it gives up and what it reports (clock driven by a test scheduler). */
@RunWith(RobolectricTestRunner::class)
class RemotePollCoordinatorTest {
    private val clock = TestScheduler()
    private val outcome = mutableListOf<String>()
    /**
     * The counters are never reset within a test; each assertion reads them only where earlier
     * polls in that test left them at zero.
     */
    private var statusRequests = 0
    private var vehicleRequests = 0

    @Before
    fun up() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun down() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /** Polls with each status request answered by [status] (null: a network failure) and the vehicle never confirming. */
    private fun poll(status: () -> Pair<String, String?>?, vehicleFresh: Boolean = false) {
        // Both lifecycle arguments bind to Observable.never, so nothing ends the polling early. A
        // null from status() answers with false and no model; anything else answers with true and
        // a RemoteStatusModel of that status and reason.
        val poller = RemotePollCoordinator({ RxLifecycle.bind(Observable.never<Long>()) }, { RxLifecycle.bind(Observable.never<Long>()) },
            { _, answer -> statusRequests++; status().let { answer(it != null, it?.let { (s, r) -> RemoteStatusModel(RemoteStatusData(status = s, failedReason = r)) }) } },
            { _, answer -> vehicleRequests++; answer(true) }, { "VIN1" }, { vehicleFresh }, { true })
        poller.startStatusPolling("1", { outcome += "succeeded" }, { outcome += "failed: $it" }, { outcome += "confirmed" }, { outcome += "unconfirmed: $it" })
        clock.advanceTimeBy(10, TimeUnit.MINUTES)
    }

    @Test
    fun aCommandStillSendingGivesUpAfterThirtyQueriesAndAnUnconfirmedSuccessAfterSixteenVehicleChecks() {
        poll({ "CMD_PROCESSING" to null })
        // A command that stays CMD_PROCESSING gets 30 status queries, then ends with the not-ready
        // failure.
        assertEquals(listOf("failed: 车辆未就绪，请稍后再试!") to 30, outcome to statusRequests)
        outcome.clear()
        poll({ "CMD_SUCCEED" to null })
        // After CMD_SUCCEED, succeeded is reported first; 16 vehicle checks that never see fresh
        // data then end as unconfirmed.
        assertEquals(listOf("succeeded", "unconfirmed: 车辆未就绪，请稍后再试!") to 16, outcome to vehicleRequests)
        outcome.clear()
        poll({ "CMD_SUCCEED" to null }, vehicleFresh = true)
        assertEquals(listOf("succeeded", "confirmed"), outcome)
    }

    @Test
    fun failuresEndPollingWithTheirReason() {
        poll({ null })
        // A network failure ends after 3 requests, far fewer than the 30 a command that stays in
        // processing gets.
        assertEquals(listOf("failed: 网络异常，指令状态获取失败") to 3, outcome to statusRequests)
        outcome.clear()
        poll({ "CMD_FAILED" to "请先锁车再启动发动机" })
        // A reason that is a single space falls back to the generic execution-failure text, and a
        // timeout reports the not-ready text.
        poll({ "CMD_FAILED" to " " })
        poll({ "CMD_TIMEOUT" to null })
        assertEquals(listOf("failed: 请先锁车再启动发动机", "failed: 远控指令执行失败", "failed: 车辆未就绪，请稍后再试!"), outcome)
    }
}
