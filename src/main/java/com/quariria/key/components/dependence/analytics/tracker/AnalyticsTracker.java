/*
 * Logs SDK events through LogUtils and measures time since a connection mark, all through one
 * process-wide instance. reset starts a new mark by giving it a fresh random id and a start time
 * on the monotonic elapsedRealtime clock. The four elapsedSince methods all measure from that same
 * mark. report and trackEvent are plain aliases of track.
 */
package com.quariria.key.components.dependence.analytics.tracker;

import android.os.SystemClock;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.implementation.log.LogUtils;

import java.util.UUID;

/** The SDK's event tracker: events go to the SDK log; connection timings are measured from reset(). */
public final class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private String connectId = UUID.randomUUID().toString();
    /**
     * The id and the start time are set once when the class loads and again on each reset, so they
     * are meaningful even if reset is never called.
     */
    private long connectStart = SystemClock.elapsedRealtime();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing; the tracker is ready as soon as the class loads.
     */
    public void init() {
    }

    public void reset() {
        connectId = UUID.randomUUID().toString();
        connectStart = SystemClock.elapsedRealtime();
    }

    public String getConnectId() {
        return connectId;
    }

    /**
     * Reads the monotonic clock, so changes to the wall clock do not skew it. For example, reset
     * at 1000 ms and a call at 1350 ms returns 350.
     */
    private long elapsed() {
        return SystemClock.elapsedRealtime() - connectStart;
    }

    public long elapsedSinceConnect() {
        return elapsed();
    }

    public long elapsedSinceGatt() {
        return elapsed();
    }

    public long elapsedSinceScan() {
        return elapsed();
    }

    public long elapsedSinceMtu() {
        return elapsed();
    }

    public void track(String event, AnalyticsValue value) {
        LogUtils.d("AnalyticsTracker", event, value);
    }

    public void report(String event, AnalyticsValue value) {
        track(event, value);
    }

    public void trackEvent(String event, AnalyticsValue value) {
        track(event, value);
    }

    public void trackResult(String event, String vin, String state, String errorCode, String msg) {
        // Packs the four values under the keys vehicle_id, state, error_code and msg, then logs
        // them through track.
        track(event, new AnalyticsValue().put("vehicle_id", vin).put("state", state)
                .put("error_code", errorCode).put("msg", msg));
    }
}
