/*
 * Sends each log call two ways: to the app's listener, or a default that writes to logcat, but
 * only while enabled; and to the analytics sink whenever one is set, whatever the enabled flag
 * says. A tag may be a Class, a String or any object, and message parts are joined with spaces.
 * The three static fields are volatile, and each call reads the sink once into a local, so a
 * concurrent setter cannot null it between the check and the use.
 */
package com.quariria.key.components.implementation.log;

import android.util.Log;

import com.quariria.key.components.implementation.analytics.ReportSink;
import com.quariria.key.config.log.QuaririaLogListener;

/** The SDK's log: off unless enabled, handed to the app's listener when one is set. */
public final class LogUtils {
    private static volatile boolean enabled;
    private static volatile QuaririaLogListener listener;
    private static volatile ReportSink reportSink;

    private LogUtils() {
    }

    public static void setEnable(boolean enable) {
        enabled = enable;
    }

    public static void setListener(QuaririaLogListener logListener) {
        listener = logListener;
    }

    /** The analytics upload of the log lines (set by AnalyticsManager.init); it decides itself whether to send. */
    public static void setDharmaLog(ReportSink sink) {
        reportSink = sink;
    }

    /**
     * Class gives its simple name and a String is used as is. null becomes QuaririaKey, and any
     * other object gives its class's simple name, e.g. passing this from a class Foo yields Foo.
     */
    private static String tag(Object tag) {
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        if (tag instanceof String) {
            return (String) tag;
        }
        return tag == null ? "QuaririaKey" : tag.getClass().getSimpleName();
    }

    /**
     * StringBuilder.append(Object) writes null parts as "null"; trim then drops the trailing
     * space, e.g. parts ("a", 1) give "a 1".
     */
    private static String join(Object[] parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part).append(' ');
        }
        return builder.toString().trim();
    }

    private static QuaririaLogListener out() {
        QuaririaLogListener l = listener;
        // A fresh default listener is made on each call when none is set, so enabled logging
        // reaches logcat without setListener.
        return l != null ? l : new QuaririaLogListener();
    }

    public static void d(Object tag, Object... msg) {
        if (enabled) out().d(tag(tag), join(msg));
        ReportSink sink = reportSink;
        if (sink != null) sink.logDebug(tag(tag), join(msg));
    }

    public static void i(Object tag, Object... msg) {
        if (enabled) out().i(tag(tag), join(msg));
        ReportSink sink = reportSink;
        if (sink != null) sink.logInfo(tag(tag), join(msg));
    }

    /**
     * Verbose lines reach the sink through logDebug.
     */
    public static void v(Object tag, Object... msg) {
        if (enabled) out().v(tag(tag), join(msg));
        ReportSink sink = reportSink;
        if (sink != null) sink.logDebug(tag(tag), join(msg));
    }

    public static void e(Object tag, Object... msg) {
        if (enabled) out().e(tag(tag), join(msg));
        ReportSink sink = reportSink;
        if (sink != null) sink.logError(tag(tag), join(msg));
    }

    /**
     * The Throwable overload writes only to the listener, as its stack trace text; it never
     * reaches the analytics sink.
     */
    public static void e(Object tag, Throwable t) {
        if (enabled) out().e(tag(tag), Log.getStackTraceString(t));
    }

    /**
     * Resolves to the varargs d with the default tag QuaririaKey.
     */
    public static void d(String msg) {
        d("QuaririaKey", msg);
    }
}
