package com.quariria.key.config;

/** The versions in use: the key server's API version is the version part of the server path (e.g. v3). */
public final class QuaririaVersionInfo {
    private static final QuaririaVersionInfo instance = new QuaririaVersionInfo();
    private String serverVersion = "";

    private QuaririaVersionInfo() {
    }

    public static QuaririaVersionInfo getInstance() {
        return instance;
    }

    public void setServerVersion() {
        for (String part : SDKConfigManager.getSdkServerPath().split("/")) {
            if (part.matches("v\\d+")) {
                serverVersion = part;
                return;
            }
        }
        serverVersion = "";
    }
}
