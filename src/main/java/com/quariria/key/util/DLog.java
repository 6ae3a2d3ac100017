package com.quariria.key.util;

import com.quariria.key.components.implementation.log.LogUtils;

/** The tools' log, written through the SDK's log. */
public final class DLog {
    private DLog() {
    }

    public static void e(String tag, String msg) {
        LogUtils.e(tag, msg);
    }

    public static void d(String tag, Object msg) {
        LogUtils.d(tag, String.valueOf(msg));
    }
}
