package com.quariria.key.config;

/** Read access to the values the app set through QuaririaSdkConfig. */
public final class SDKConfigManager {
    private SDKConfigManager() {
    }

    public static int getOfflineUsageTime() {
        return QuaririaSdkConfig.getOfflineUsageTime();
    }

    public static String getSdkServerPath() {
        return QuaririaSdkConfig.getSdkServerPath();
    }
}
