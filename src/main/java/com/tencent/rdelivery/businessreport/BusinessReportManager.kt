/*
 * Collects sampled business events, stores each one as a JSON string in a per-instance storage,
 * and sends them in batches from a Runnable posted to a main-thread Handler. addReportEvent
 * samples and saves an event, then either runs a batch at once or reschedules one.
 * triggerBatchReport loads the stored events, drops worn-out ones, raises each remaining event's
 * attempt counter and starts a network task; that task's listener deletes the sent events and
 * saves the returned config. The same storage also holds the serialized ReportConfig under its own
 * key, so every key scan skips that key.
 */
package com.tencent.rdelivery.businessreport

import android.os.Handler
import android.os.Looper
import com.tencent.raft.standard.task.IRTask
import com.tencent.rdelivery.DependencyInjector
import com.tencent.rdelivery.RDeliverySetting
import com.tencent.rdelivery.util.ʻ
import org.json.JSONObject
import java.util.UUID

/**
 * 整体的上报流程如下：
 *
 * 调用addReportEvent形成event事件，
 * 会在BusinessReportManager内写入存储中，并调度triggerBatchReport
 * ->
 * triggerBatchReport中首先读取存储中的event事件，
 * 过滤重试次数达到5次的event，然后组装这些event生成
 * BusinessReportRequest并上报，根据上报结果决定重试
 * 或从存储中删除
 */
class BusinessReportManager(
    private val dependencyInjector: DependencyInjector,
    private val setting: RDeliverySetting
) {
    companion object {
        private const val REPORT_CONFIG_KEY_PREFIX: String = "key_report_config_"
        private const val REPORT_DATA_KEY_PREFIX: String = "busi_report_data_"
        /**
         * Only the first batch, posted from init, uses this delay; later schedules take their
         * delay from reportConfig.
         */
        private const val BATCH_REPORT_DELAY_MS = 5000L
    }

    private var eventMsgStorage = dependencyInjector.storageFactory.createIRStorage(
        REPORT_DATA_KEY_PREFIX + setting.generateRDeliveryInstanceIdentifier()
    )
    /**
     * triggerBatchReport is reached only through this handler, so it always runs on the main
     * thread; only the upload moves to a network task.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val triggerRunnable = Runnable {
        triggerBatchReport()
    }
    private var reportConfigKey = REPORT_CONFIG_KEY_PREFIX + setting.generateRDeliveryInstanceIdentifier()
    private var reportConfig: ReportConfig
    /**
     * Cleared through setBatchInProgress by the result listener of the network request, while the
     * main thread reads it; it keeps two batches from overlapping.
     */
    @Volatile
    private var batchInProgress = false

    init {
        // An absent or empty stored config gives the default ReportConfig; otherwise the saved
        // string is parsed.
        reportConfig = eventMsgStorage.getString(reportConfigKey, "").let {
            if (it.isNullOrEmpty()) {
                ReportConfig()
            } else {
                ReportConfig(it)
            }
        }
        // Events already in storage get a batch attempt 5000 ms after construction, even if no new
        // event arrives.
        handler.postDelayed(triggerRunnable, BATCH_REPORT_DELAY_MS)
        setting.logger?.d("RDelivery_BRManager", "init reportConfig = ${reportConfig.ʾ()}")
    }

    private fun triggerBatchReport() {
        if (batchInProgress) {
            setting.logger?.d(
                "RDelivery_BRManager".ʻ(setting.extraTagStr),
                "triggerBatchReport return for last task not finish "
            )
            return
        }
        batchInProgress = true
        // The config value passed as maxSize caps how many stored events one batch loads.
        val allEvents = loadAllEvents(reportConfig.ʻ()).toMutableList()
        // The counter is raised once per attempt further down, so an event that reaches 5 is
        // deleted from storage and from this batch.
        val removeEvents = allEvents.filter { it.ˊ() >= 5 }
        removeEvents.forEach {
            removeEvent(it)
            allEvents.remove(it)
        }
        // With nothing left to send, the flag is cleared at once, and another batch is scheduled
        // only while some non-config key remains.
        if (allEvents.isEmpty()) {
            batchInProgress = false
            setting.logger?.d(
                "RDelivery_BRManager".ʻ(setting.extraTagStr),
                "triggerBatchReport return for empty events "
            )
            val keys = eventMsgStorage.allKeys().orEmpty()
            // 只有一个且功能是存统计配置时，不再调度批量接口
            var needSchedule = keys.any { it != reportConfigKey }
            if (needSchedule) {
                scheduleBatchReport()
            }
            return
        }
        val durationEvents = allEvents.joinToString(
            separator = ", ",
            transform = {
                it.ʿ()
            }
        )
        setting.logger?.d(
            "RDelivery_BRManager".ʻ(setting.extraTagStr),
            "Starting batch report for events: $durationEvents"
        )
        // The counter is raised and saved before sending. For example, an event on its fifth try
        // goes from 4 to 5, and if that try fails, the next batch drops it.
        allEvents.forEach {
            val eventMsg = EventMsg(it)
            eventMsg.ʽ(eventMsg.ˊ() + 1)
            saveEvent(eventMsg)
        }
        val resultListener = object : BusinessReportResultListener {
            // A failure only clears the flag; the events stay stored with their raised counter
            // until some later trigger runs a batch.
            override fun onFail(errCode: Int, failReason: String) {
                setBatchInProgress(false)
                setting.logger?.d(
                    "RDelivery_BRManager".ʻ(setting.extraTagStr),
                    "reportBusinessEvent, batch onFail, err: $errCode, reason: $failReason"
                )
            }

            override fun ʻ(
                batch: Int?,
                reportDelaySeconds: Int?,
                hitMap: Map<String, String>?
            ) {
                setting.logger?.d(
                    "RDelivery_BRManager".ʻ(setting.extraTagStr),
                    "reportBusinessEvent, batch onSuccess"
                )
                // The config is updated first, so the reschedule below already uses the server's
                // new delay.
                updateReportConfig(
                    batch,
                    reportDelaySeconds,
                    hitMap
                )
                allEvents.forEach {
                    removeEvent(it)
                }
                // Keys are read again after deletion, so events added while this batch was in
                // flight keep the timer running.
                var needSchedule = eventMsgStorage.allKeys().orEmpty()
                    .any { it != reportConfigKey }
                setBatchInProgress(false)
                if (needSchedule) {
                    scheduleBatchReport()
                }
            }

        }
        // The request is built on the main thread from the trimmed list; only sending it runs
        // inside the network task.
        val request = BusinessReportRequest.ᐧ.ʻ(allEvents, resultListener, setting)
        dependencyInjector.taskInterface.startTask(
            IRTask.TaskType.NETWORK_TASK,
            object : IRTask.Task(
                "reportBusinessEvent",
                IRTask.Priority.NORMAL_PRIORITY
            ) {
                override fun run() {
                    BusinessReportRequest.ᐧ.ʻ(
                        request,
                        dependencyInjector.netInterface,
                        setting
                    )
                }
            })
    }

    fun isBatchInProgress() = batchInProgress

    /**
     * Removing the pending post first keeps only one queued run, so repeated calls push the batch
     * back rather than stacking runs.
     */
    private fun scheduleBatchReport() {
        handler.removeCallbacks(triggerRunnable)
        handler.postDelayed(triggerRunnable, reportConfig.ʼ())
    }

    fun setBatchInProgress(inProgress: Boolean) {
        batchInProgress = inProgress
    }

    fun addReportEvent(
        event: String,
        startCostTimeMillis: Long,
        errCode: Int,
        extInfo: Map<String, String>,
        enableReportRightNow: Boolean
    ) {
        // The sampling count is looked up by event name in reportConfig.ʽ() as a string; a missing
        // or non-numeric entry gives 1, so every such event is kept.
        val count: Int = try {
            val value: Int
            val stringValue: String? = reportConfig.ʽ().get(event) as String?
            if (stringValue != null) {
                value = stringValue.toInt()
            } else {
                value = 1
            }
            value
        } catch (e: Throwable) {
            1
        }
        var isHitSampling: Boolean = false
        // An event is kept with chance 1/count. With count 4, random picks from 0..3 and only 0
        // passes; a count of 0 or less is never kept.
        if (count > 0) {
            val randomNum = (0 until count).random()
            isHitSampling = randomNum == 0
            setting.logger?.d(
                "RDelivery_BRManager",
                "addReportEvent isHitSampling,event = $event, count = $count, randomNum = $randomNum"
            )
        }
        if (!isHitSampling) {
            setting.logger?.d(
                "RDelivery_BRManager",
                "addReportEvent return for not hit sampling,event: $event"
            )
            return
        }
        val eventMsg = EventMsg()
        eventMsg.ʽ(event)
        eventMsg.ˉ(UUID.randomUUID().toString())
        eventMsg.ˈ(setting.systemId)
        eventMsg.ʻ(setting.hostAppVersion)
        eventMsg.ˆ(setting.androidSystemVersion)
        eventMsg.ʼ(System.currentTimeMillis())
        eventMsg.ʾ("1.3.37")
        eventMsg.ʼ(dependencyInjector.netInterface.networkStatus.value)
        eventMsg.ʻ(startCostTimeMillis)
        eventMsg.ʾ(count)

        eventMsg.ʻ(errCode)

        eventMsg.ˈ().putAll(extInfo)

        saveEventAndSchedule(eventMsg, enableReportRightNow)
    }

    private fun saveEventAndSchedule(event: EventMsg, enableReportRightNow: Boolean) {
        saveEvent(event)
        // Immediate reporting replaces any pending delayed run with one posted right away;
        // otherwise the delayed run is restarted.
        if (enableReportRightNow) {
            handler.removeCallbacks(triggerRunnable)
            handler.post(triggerRunnable)
        } else {
            scheduleBatchReport()
        }
    }

    /**
     * Events are stored under the key from ـ(), and removeEvent deletes by that same key.
     */
    private fun saveEvent(event: EventMsg) {
        val key = event.ـ()
        eventMsgStorage.putString(key, event.ٴ().toString())
    }

    private fun removeEvent(event: EventMsg) {
        val key = event.ـ()
        eventMsgStorage.remove(key)
    }

    /**
     * Entries that are missing or fail to parse are skipped but left in storage; take runs after
     * filtering, so up to maxSize readable events come back.
     */
    private fun loadAllEvents(maxSize: Int): List<EventMsg> {
        return eventMsgStorage.allKeys()
            .orEmpty()
            .asSequence()
            .filter { it != reportConfigKey && it != null }
            .mapNotNull { key ->
                eventMsgStorage.getString(key, null)?.let { jsonStr ->
                    try {
                        EventMsg.ٴ.ʻ(JSONObject(jsonStr))
                    } catch (e: Throwable) {
                        null
                    }
                }
            }
            .take(maxSize)
            .toList()
    }

    /**
     * Writing the serialized config back under reportConfigKey lets the next init restore the
     * server-given values.
     */
    private fun updateReportConfig(
        batch: Int?,
        reportDelaySeconds: Int?,
        hitMap: Map<String, String>?
    ) {
        reportConfig.ʻ(
            batch,
            reportDelaySeconds,
            hitMap
        )
        eventMsgStorage.putString(
            reportConfigKey,
            reportConfig.ʾ()
        )

    }
}
