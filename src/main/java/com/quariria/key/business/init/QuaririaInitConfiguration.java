/*
 * Collects the values the host app gives the SDK at start-up in one mutable object, built through
 * the nested Builder. Each Builder setter writes straight into a single configuration instance and
 * returns the Builder for chaining. After build, the getters only read the fields, except that
 * resetMobile can still replace the mobile number. Any field the Builder never sets stays null.
 */
package com.quariria.key.business.init;

import java.util.HashMap;

/** What the app hands the key SDK at init: its id and token at the key server, the server's address and the user. */
public class QuaririaInitConfiguration {
    private String appId;
    private String appToken;
    private String companyId;
    private String session;
    private String baseUrl;
    private String path;
    private String mobile;
    private String userId;
    private String deviceId;
    /**
     * No Builder setter fills this map, so it reads null unless something else assigns it.
     */
    private HashMap<String, Object> extraFeatureList;

    public String getAppId() {
        return appId;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getSession() {
        return session;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getPath() {
        return path;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public HashMap<String, Object> getExtraFeatureList() {
        return extraFeatureList;
    }

    /**
     * This is the one way to change a value once the configuration is built. It overwrites mobile
     * in place, so every holder of this instance sees the new number.
     */
    public void resetMobile(String mobile) {
        this.mobile = mobile;
    }

    public static class Builder {
        /**
         * The Builder creates one configuration up front and fills it in place. Because build
         * returns that same instance every time, setter calls made after build still change the
         * object already handed out.
         */
        private final QuaririaInitConfiguration configuration = new QuaririaInitConfiguration();

        public Builder setAppId(String appId) {
            configuration.appId = appId;
            return this;
        }

        public Builder setAppToken(String appToken) {
            configuration.appToken = appToken;
            return this;
        }

        public Builder setCompanyId(String companyId) {
            configuration.companyId = companyId;
            return this;
        }

        public Builder setSession(String session) {
            configuration.session = session;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            configuration.baseUrl = baseUrl;
            return this;
        }

        public Builder setPath(String path) {
            configuration.path = path;
            return this;
        }

        public Builder setMobile(String mobile) {
            configuration.mobile = mobile;
            return this;
        }

        public Builder setUserId(String userId) {
            configuration.userId = userId;
            return this;
        }

        public QuaririaInitConfiguration build() {
            return configuration;
        }
    }
}
