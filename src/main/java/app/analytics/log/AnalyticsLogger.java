/*
 * Writes analytics text to the Android log only while DebugSwitch.isEnabled() is true, using one
 * fixed tag for debug lines and the caller's tag for info lines.
 */
package app.analytics.log;

import android.util.Log;

import debug.DebugSwitch;

public final class AnalyticsLogger {

    public static void logDebug(String logTag) {
        if (DebugSwitch.isEnabled()) {
            Log.d("AnalyticsTag", String.valueOf(logTag));
        }
    }

    public static void logInfo(String tag, String value) {
        // Only the page, event and session tags log, and a tag matches at most one branch;
        // String.valueOf turns a null value into the text "null".
        if ("AnalyticsTagPage".equals(tag) && DebugSwitch.isEnabled()) {
            Log.i(tag, String.valueOf(value));
        }

        if ("AnalyticsTagEvent".equals(tag) && DebugSwitch.isEnabled()) {
            Log.i(tag, String.valueOf(value));
        }

        if ("AnalyticsTagSession".equals(tag) && DebugSwitch.isEnabled()) {
            Log.i(tag, String.valueOf(value));
        }
    }

}
