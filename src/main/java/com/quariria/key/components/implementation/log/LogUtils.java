package com.quariria.key.components.implementation.log;

import android.util.Log;

/** The SDK's log: a tag (class, object or string) and message parts, written when enabled. */
public final class LogUtils {
    private static boolean enabled = true;

    private LogUtils() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    private static String tag(Object tag) {
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        return tag instanceof String ? (String) tag : tag == null ? "QuaririaKey" : tag.getClass().getSimpleName();
    }

    private static String join(Object[] parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part).append(' ');
        }
        return builder.toString().trim();
    }

    public static void d(Object tag, Object... msg) {
        if (enabled) Log.d(tag(tag), join(msg));
    }

    public static void i(Object tag, Object... msg) {
        if (enabled) Log.i(tag(tag), join(msg));
    }

    public static void v(Object tag, Object... msg) {
        if (enabled) Log.v(tag(tag), join(msg));
    }

    public static void e(Object tag, Object... msg) {
        if (enabled) Log.e(tag(tag), join(msg));
    }

    public static void d(String msg) {
        d("QuaririaKey", msg);
    }
}
