// Stand-in for the analytics SDK (com.quariria.ares, not served): its configuration and builder.
package com.quariria.ares.config;

import com.quariria.ares.encrypt.EncryptCallBack;

public final class AresConfiguration {
    private String guid;
    private String appId;
    private String configUrl;
    private String uploadUrl;
    private String vehicleStatusUrl;
    private boolean logEnable;
    private EncryptCallBack encryptCallBack;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public static final class Builder {
        private final AresConfiguration configuration = new AresConfiguration();

        public Builder setGuid(String guid) {
            configuration.guid = guid;
            return this;
        }

        public Builder setAppId(String appId) {
            configuration.appId = appId;
            return this;
        }

        public Builder setConfigUrl(String configUrl) {
            configuration.configUrl = configUrl;
            return this;
        }

        public Builder setUploadUrl(String uploadUrl) {
            configuration.uploadUrl = uploadUrl;
            return this;
        }

        public Builder setLogEnable(boolean logEnable) {
            configuration.logEnable = logEnable;
            return this;
        }

        public Builder setVehicleStatusUrl(String vehicleStatusUrl) {
            configuration.vehicleStatusUrl = vehicleStatusUrl;
            return this;
        }

        public Builder setEncryptCallBack(EncryptCallBack encryptCallBack) {
            configuration.encryptCallBack = encryptCallBack;
            return this;
        }

        public AresConfiguration build() {
            return configuration;
        }
    }
}
