package com.quariria.key.util;

/** Text checks. */
public final class TextUtils {
    private TextUtils() {
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
