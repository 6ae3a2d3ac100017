package com.quariria.key.sdk;

/**
 * Global switches of the SDK.
 */
public final class FeatureFlags {

    /**
     * Whether the feature is enabled; on by default.
     */
    private static boolean enabled = true;

    /**
     * Whether debug mode is enabled; off by default.
     */
    private static boolean debugMode = false;

    /**
     * Checks whether the feature is enabled.
     *
     * @return true if enabled, otherwise false.
     */
    public static boolean isEnabled() {
        // These are plain static fields with no locking. The values are shared by the whole
        // process and start at enabled=true, debugMode=false.
        return FeatureFlags.enabled;
    }

    /**
     * Sets whether the feature is enabled.
     *
     * @param enable true to enable, false to disable.
     */
    public static void setEnabled(boolean enable) {
        FeatureFlags.enabled = enable;
    }

    /**
     * Checks whether debug mode is enabled.
     *
     * @return true if debug mode is enabled, otherwise false.
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Sets whether debug mode is enabled.
     *
     * @param enterDebugMode true to enable debug mode, false to disable it.
     */
    public static void setDebugMode(boolean enterDebugMode) {
        FeatureFlags.debugMode = enterDebugMode;
    }
}
