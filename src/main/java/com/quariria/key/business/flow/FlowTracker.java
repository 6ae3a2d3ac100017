package com.quariria.key.business.flow;

import android.os.SystemClock;

import com.quariria.key.components.implementation.log.LogUtils;

/** Logs the steps of a connection with the time since its start mark. */
public final class FlowTracker {
    private static long start = SystemClock.elapsedRealtime();

    private FlowTracker() {
    }

    public static void mark(String step) {
        start = SystemClock.elapsedRealtime();
        LogUtils.d("FlowTracker", step);
    }

    public static void trace(String step) {
        LogUtils.d("FlowTracker", step, "+" + (SystemClock.elapsedRealtime() - start) + "ms");
    }
}
