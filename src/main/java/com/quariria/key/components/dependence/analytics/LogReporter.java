/*
 * Forwards log messages to AnalyticsOps as events while base collection is enabled. Each of the
 * four level methods checks AnalyticsManager's base collect switch on the calling thread. It then
 * posts a task to DKWorkHandler that advances a shared counter and adds an event under
 * EventKeys.logEventKey with index, tag and message cut to 450 characters. The level itself is not
 * put into the event, so the four methods produce events of the same shape. The counter is read
 * and written only inside these posted tasks.
 */
package com.quariria.key.components.dependence.analytics;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.implementation.analytics.EventKeys;
import com.quariria.key.components.implementation.analytics.ReportSink;
import com.quariria.key.tools.DKWorkHandler;

public final class LogReporter implements ReportSink {
    // 上传日志的序号，达到上限后从0重新开始
    long sequenceNumber = 0L;

    /**
     * The switch is read when the call is made, not when the task runs, so a message logged while
     * collection is off is dropped rather than queued.
     */
    @Override
    public void logDebug(final String tag, final String message) {
        if (AnalyticsManager.getInstance().isBaseCollectEnabled()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Resets the index to 0 at Long.MAX_VALUE so the increment below cannot
                    // overflow. Since the counter starts at 0, the first event carries index 1, as
                    // does the first event after a reset.
                    if (sequenceNumber >= Long.MAX_VALUE) {
                        sequenceNumber = 0L;
                    }
                    ++sequenceNumber;
                    // Sends at most the first 450 characters: a 600-character message is cut to
                    // characters 0 to 449, and a 100-character message is sent whole. A null
                    // message throws inside the posted task.
                    AnalyticsOps.addExecuteEvent(EventKeys.logEventKey,
                            new AnalyticsValue().put("index", sequenceNumber).put("tag", tag).put("log", message.substring(0, (message.length() <= 450) ? message.length() : 450)));
                }
            });
        }
    }

    /**
     * Same steps as logDebug and the same shared counter, so indexes run in one sequence across
     * all levels.
     */
    @Override
    public void logInfo(final String tag, final String message) {
        if (AnalyticsManager.getInstance().isBaseCollectEnabled()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (sequenceNumber >= Long.MAX_VALUE) {
                        sequenceNumber = 0L;
                    }
                    ++sequenceNumber;
                    AnalyticsOps.addExecuteEvent(EventKeys.logEventKey,
                            new AnalyticsValue().put("index", sequenceNumber).put("tag", tag).put("log", message.substring(0, (message.length() <= 450) ? message.length() : 450)));
                }
            });
        }
    }

    /**
     * Same steps as logDebug; only the tag and message passed in differ.
     */
    @Override
    public void logWarning(final String tag, final String message) {
        if (AnalyticsManager.getInstance().isBaseCollectEnabled()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (sequenceNumber >= Long.MAX_VALUE) {
                        sequenceNumber = 0L;
                    }
                    ++sequenceNumber;
                    AnalyticsOps.addExecuteEvent(EventKeys.logEventKey,
                            new AnalyticsValue().put("index", sequenceNumber).put("tag", tag).put("log", message.substring(0, (message.length() <= 450) ? message.length() : 450)));
                }
            });
        }
    }

    /**
     * Same steps as logDebug; only the tag and message passed in differ.
     */
    @Override
    public void logError(final String tag, final String message) {
        if (AnalyticsManager.getInstance().isBaseCollectEnabled()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (sequenceNumber >= Long.MAX_VALUE) {
                        sequenceNumber = 0L;
                    }
                    ++sequenceNumber;
                    AnalyticsOps.addExecuteEvent(EventKeys.logEventKey,
                            new AnalyticsValue().put("index", sequenceNumber).put("tag", tag).put("log", message.substring(0, (message.length() <= 450) ? message.length() : 450)));
                }
            });
        }
    }

}
