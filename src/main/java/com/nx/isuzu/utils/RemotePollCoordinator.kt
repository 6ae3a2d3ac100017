/*
 * Drives a two-stage poll for a remote command: a status stage asks for the command's state every
 * 2 seconds, then an optional vehicle stage refreshes vehicle data on a widening back-off until
 * the data is fresh and shows the expected result. Each stage is a chain of one-shot Rx timers in
 * which each response schedules the next timer, so a chain has at most one timer or request
 * pending. A session number shared by both stages tags every chain, and a timer or response whose
 * session is no longer active returns without effect. Both stages end in exactly one terminal
 * callback unless cancelled or cut off by the lifecycle.
 */
package com.nx.isuzu.utils

import com.nx.kv.remote.model.RemoteStatusModel
import com.trello.rxlifecycle2.LifecycleTransformer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 远控指令的双轨轮询协调器。
 *
 * 远控指令下发后，[startStatusPolling] 以固定 2 秒间隔轮询指令执行状态；
 * 当指令 `status=CMD_SUCCEED` 后，指令轮询停止，由 [beginVehicleConfirm] 按既定间隔请求车况，
 * 直到车辆数据新鲜且已反映本次指令的预期结果，或命中兜底退出条件。
 *
 * [startVehicleConfirm] 供调用方直接进入车况确认阶段。
 *
 * **设计约束**：
 * - 定时回调均在 **主线程** 执行；网络结果以会话号判定是否仍属当前会话，
 *   旧会话的延迟请求返回时直接丢弃；
 * - 本类只负责「何时请求、如何节流、何时停止」，业务判断通过参数化回调交给调用方。
 */
class RemotePollCoordinator(
    /** CMD 轮询生命周期。 */
    private val statusLifecycle: () -> LifecycleTransformer<Long>,
    /** VEHICLE 确认轮询生命周期。 */
    private val vehicleLifecycle: () -> LifecycleTransformer<Long>,
    /** 发起一次指令状态查询，执行结果与返回数据告知调用方。 */
    private val requestStatus: (sendId: String?, onResult: (Boolean, RemoteStatusModel?) -> Unit) -> Unit,
    /** 发起一次车辆刷新，执行结果告知调用方。 */
    private val requestVehicle: (vin: String, onResult: (Boolean) -> Unit) -> Unit,
    /** 取 VIN；返回 null/empty 表示当前车辆不可确认。 */
    private val vehicleVin: () -> String?,
    /** 判定车辆后台刷新成功时间是否新于指令成功时间。 */
    private val isVehicleFresh: (successAtMs: Long) -> Boolean,
    /** 判定当前车况是否已反映本次指令预期结果。 */
    private val isExpectedReached: () -> Boolean,
    /**
     * 为 false 时指令成功后不发起车况确认，直接结束轮询。
     */
    private val shouldConfirmVehicle: () -> Boolean = { true }
) {

    // The 16 delays add up to 0 + 5×2 + 5×5 + 5×10 = 85 seconds, and each delay starts after the
    // previous response, so the real span is longer by the request times; when the index reaches
    // 16 the confirm fails.
    companion object {
        /**
         * VEHICLE 确认阶段的相对延迟（秒）：第 0 次立即，第 1～5 次各隔 2 秒共 10 秒，
         * 第 6～10 次各隔 5 秒共 25 秒，第 11～15 次各隔 10 秒共 50 秒。
         * 首次 `CMD_SUCCEED` 后累计无结果约 85 秒。
         */
        private val VEHICLE_DELAYS_SECONDS = longArrayOf(
            0, 2, 2, 2, 2, 2,
            5, 5, 5, 5, 5,
            10, 10, 10, 10, 10
        )

        /** CMD 阶段轮询间隔（秒）。 */
        const val STATUS_INTERVAL_SECONDS = 2L

        /** CMD 阶段最多尝试次数。 */
        const val STATUS_MAX_ATTEMPTS = 30

        /** CMD 阶段连续网络异常阈值。 */
        const val STATUS_MAX_CONSECUTIVE_FAILURES = 3

        /** VEHICLE 阶段连续网络异常阈值。 */
        const val VEHICLE_MAX_CONSECUTIVE_FAILURES = 3
    }

    // Holds only the latest timer of each stage, so disposing it stops the pending timer but not a
    // request already sent; late responses are dropped by the session check instead.
    private var statusDisposable: Disposable? = null
    private var vehicleDisposable: Disposable? = null

    /**
     * 会话号：每次启动轮询时自增；`activeCommandSessionId` 为当前有效会话，`cancel` 时清零。
     * 用于识别当前有效会话并丢弃其它会话的延迟回调。
     */
    private var commandSessionId: Long = 0L
    // Starts at 0 and the counter is incremented before use, so the first session is 1 and 0 can
    // serve as "none active" in isActive.
    private var activeCommandSessionId: Long = 0L

    /**
     * 启动 CMD 阶段轮询，支持内嵌 VEHICLE 确认。
     *
     * @param sendId 指令签名返回的 `sendId`
     * @param onCommandSucceeded 指令 `CMD_SUCCEED` 时触发
     * @param onCommandFailed 指令 `CMD_FAILED`、`CMD_TIMEOUT`、连续网络异常或 CMD 轮询兜底退出
     * @param onConfirmFinished VEHICLE 确认成功结束，或失败且 onConfirmFailed 为 null 时触发
     * @param onConfirmFailed VEHICLE 确认失败时触发；null 时退回 onConfirmFinished
     */
    fun startStatusPolling(
        sendId: String?,
        onCommandSucceeded: () -> Unit,
        onCommandFailed: (message: String) -> Unit,
        onConfirmFinished: () -> Unit,
        onConfirmFailed: ((message: String) -> Unit)? = null
    ) {
        commandSessionId += 1
        val mySession = commandSessionId
        activeCommandSessionId = mySession
        // Disposing the old status timer is not enough to stop an older vehicle chain, but bumping
        // the active session above makes that chain's next check return.
        statusDisposable?.dispose()
        statusDisposable = null

        // Reset to 0 by every successful response, so only unbroken runs of failures count; failed
        // attempts still use up nextAttempt.
        var consecutiveFailures = 0

        fun schedule(delaySeconds: Long, nextAttempt: Int) {
            if (!isActive(mySession)) return
            statusDisposable = Observable.timer(delaySeconds, TimeUnit.SECONDS)
                .compose(statusLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (!isActive(mySession)) return@subscribe
                    // Attempts 0 through 29 send a request; the timer carrying attempt 30 fails
                    // without sending, so the stage gives up after about 30 × 2 = 60 seconds plus
                    // request time.
                    if (nextAttempt >= STATUS_MAX_ATTEMPTS) {
                        cancel()
                        onCommandFailed("车辆未就绪，请稍后再试!")
                        return@subscribe
                    }
                    requestStatus(sendId) { success, model ->
                        if (!isActive(mySession)) return@requestStatus
                        if (!success) {
                            consecutiveFailures++
                            if (consecutiveFailures >= STATUS_MAX_CONSECUTIVE_FAILURES) {
                                cancel()
                                onCommandFailed("网络异常，指令状态获取失败")
                            } else {
                                schedule(STATUS_INTERVAL_SECONDS, nextAttempt + 1)
                            }
                        } else {
                            consecutiveFailures = 0
                            val responseStatus = model?.data?.status
                            // A null model, null data or any unlisted status falls to the else
                            // branch and polls again, still bounded by STATUS_MAX_ATTEMPTS.
                            when (responseStatus) {
                                "CMD_SUCCEED" -> {
                                    // Runs before the confirm starts; if this callback calls
                                    // cancel, the vehicle chain's first schedule sees an inactive
                                    // session and returns, so no confirm callback follows.
                                    onCommandSucceeded()
                                    if (shouldConfirmVehicle()) {
                                        // The vehicle stage reuses this session, so the same
                                        // cancel or new start stops it, and the success time taken
                                        // here is what freshness is judged against.
                                        beginVehicleConfirm(
                                            mySession = mySession,
                                            successAtMs = System.currentTimeMillis(),
                                            onFinished = onConfirmFinished,
                                            onFailed = onConfirmFailed
                                        )
                                    } else {
                                        // 无需车况确认：直接结束轮询
                                        cancel()
                                    }
                                }
                                "CMD_FAILED" -> {
                                    cancel()
                                    // A reason that is null or only whitespace, for example "  ",
                                    // trims to empty and falls back to the default message.
                                    val reported = model?.data?.failedReason
                                    onCommandFailed(
                                        reported?.trim()?.takeIf { it.isNotEmpty() } ?: "远控指令执行失败"
                                    )
                                }
                                "CMD_TIMEOUT" -> {
                                    cancel()
                                    onCommandFailed("车辆未就绪，请稍后再试!")
                                }
                                else -> schedule(STATUS_INTERVAL_SECONDS, nextAttempt + 1)
                            }
                        }
                    }
                }
        }

        schedule(0L, 0)
    }

    /**
     * 单独启动 VEHICLE 刷新轮询。
     *
     * @param onFinished 确认完成时触发；onFailed 为 null 时失败/兜底也退回此回调
     * @param onFailed 显式失败兜底文案回调；null 时失败/兜底退回 onFinished
     */
    fun startVehicleConfirm(
        onFinished: () -> Unit,
        onFailed: ((message: String) -> Unit)? = null
    ) {
        // Same session handover as startStatusPolling; the freshness baseline becomes the moment
        // this is called.
        commandSessionId += 1
        val mySession = commandSessionId
        activeCommandSessionId = mySession
        statusDisposable?.dispose()
        statusDisposable = null
        beginVehicleConfirm(mySession, System.currentTimeMillis(), onFinished, onFailed)
    }

    /**
     * 启动 VEHICLE 确认阶段（内部），含 Rx 延迟链与失败/结束检查。
     */
    private fun beginVehicleConfirm(
        mySession: Long,
        successAtMs: Long,
        onFinished: () -> Unit,
        onFailed: ((message: String) -> Unit)?
    ) {
        vehicleDisposable?.dispose()
        vehicleDisposable = null

        var consecutiveFailures = 0
        var index = 0

        fun schedule() {
            if (!isActive(mySession)) return
            // Checked before taking a delay, so the failure fires on the call after the sixteenth
            // response, without a seventeenth timer.
            if (index >= VEHICLE_DELAYS_SECONDS.size) {
                failConfirm("车辆未就绪，请稍后再试!", onFinished, onFailed)
                return
            }
            val delay = VEHICLE_DELAYS_SECONDS[index]
            index++
            vehicleDisposable = Observable.timer(delay, TimeUnit.SECONDS)
                .compose(vehicleLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (!isActive(mySession)) return@subscribe
                    val vin = vehicleVin()
                    // A missing VIN fails at once without counting toward consecutive failures.
                    if (vin.isNullOrEmpty()) {
                        failConfirm("车辆信息不可用，无法确认车况", onFinished, onFailed)
                        return@subscribe
                    }
                    requestVehicle(vin) { success ->
                        if (!isActive(mySession)) return@requestVehicle
                        if (success) {
                            consecutiveFailures = 0
                            // A successful refresh that is stale or not yet at the expected state
                            // is not a failure; it falls through to schedule the next delay.
                            if (isVehicleFresh(successAtMs) && isExpectedReached()) {
                                finishConfirm(onFinished)
                                return@requestVehicle
                            }
                        } else {
                            consecutiveFailures++
                            if (consecutiveFailures >= VEHICLE_MAX_CONSECUTIVE_FAILURES) {
                                failConfirm("网络异常，车况确认失败，请刷新车况", onFinished, onFailed)
                                return@requestVehicle
                            }
                        }
                        schedule()
                    }
                }
        }

        schedule()
    }

    /**
     * 释放所有 Rx 引用并清零当前会话号。
     */
    fun cancel() {
        statusDisposable?.dispose()
        statusDisposable = null
        vehicleDisposable?.dispose()
        vehicleDisposable = null
        // Clearing the active session makes every pending timer and in-flight response from any
        // session return on its next check.
        activeCommandSessionId = 0L
    }

    /** VEHICLE 失败终态：取消后交给 onFailed 或退回 onFinished。 */
    private fun failConfirm(message: String, onFinished: () -> Unit, onFailed: ((message: String) -> Unit)?) {
        // Cancelling before the callback means a callback that starts a new poll gets a new
        // session that this cleanup does not clear.
        cancel()
        if (onFailed != null) onFailed(message) else onFinished()
    }

    /** VEHICLE 成功终态。 */
    private fun finishConfirm(onFinished: () -> Unit) {
        // Does the same cleanup as cancel before notifying, for the same reason as failConfirm.
        statusDisposable?.dispose()
        statusDisposable = null
        vehicleDisposable?.dispose()
        vehicleDisposable = null
        activeCommandSessionId = 0L
        onFinished()
    }

    private fun isActive(mySession: Long): Boolean =
        mySession != 0L && activeCommandSessionId == mySession
}
