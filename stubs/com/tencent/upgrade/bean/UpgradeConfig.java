// Stand-in for the Shiply upgrade SDK (com.tencent.upgrade, not served): the members the app calls.
package com.tencent.upgrade.bean;

import com.tencent.upgrade.callback.Installer;
import com.tencent.upgrade.callback.Logger;

public final class UpgradeConfig {

    String appId;
    String appKey;
    String userId;
    String devModel;
    String devManufacturer;
    String systemVersion;
    boolean debugPackage;
    boolean allow32BitApkOn64BitDevice;
    boolean monitorLifecycle;
    /** Not set by the app; downloads over mobile data are allowed unless a config says otherwise. */
    boolean allowDownloadOverMobile = true;
    Installer installer;
    Logger logger;

    private UpgradeConfig() {
    }

    public boolean isAllowDownloadOverMobile() {
        return allowDownloadOverMobile;
    }

    public Installer getCustomInstaller() {
        return installer;
    }

    public Logger getCustomLogger() {
        return logger;
    }

    public static final class Builder {
        private final UpgradeConfig config = new UpgradeConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder userId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder devModel(String devModel) {
            config.devModel = devModel;
            return this;
        }

        public Builder devManufacturer(String devManufacturer) {
            config.devManufacturer = devManufacturer;
            return this;
        }

        public Builder systemVersion(String systemVersion) {
            config.systemVersion = systemVersion;
            return this;
        }

        public Builder isDebugPackage(boolean debugPackage) {
            config.debugPackage = debugPackage;
            return this;
        }

        public Builder allow32BitApkOn64BitDevice(boolean allow) {
            config.allow32BitApkOn64BitDevice = allow;
            return this;
        }

        public Builder monitorLifecycle(boolean monitor) {
            config.monitorLifecycle = monitor;
            return this;
        }

        public Builder customInstaller(Installer installer) {
            config.installer = installer;
            return this;
        }

        public Builder customLogger(Logger logger) {
            config.logger = logger;
            return this;
        }

        public UpgradeConfig build() {
            return config;
        }
    }
}
