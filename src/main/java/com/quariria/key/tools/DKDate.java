package com.quariria.key.tools;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats an uptime instant (SystemClock.uptimeMillis) as wall-clock time. */
public final class DKDate {
    private DKDate() {
    }

    public static String formatTime(String pattern, long uptimeMillis) {
        long wall = System.currentTimeMillis() + (uptimeMillis - SystemClock.uptimeMillis());
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(wall));
    }
}
