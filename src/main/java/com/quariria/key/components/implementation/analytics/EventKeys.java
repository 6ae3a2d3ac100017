package com.quariria.key.components.implementation.analytics;

/** The analytics event keys of the SDK's own reports. */
public final class EventKeys {
    public static String logEventKey = "sdk_log";

    private EventKeys() {
    }
}
