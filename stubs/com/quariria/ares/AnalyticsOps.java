// Stand-in for the analytics SDK (com.quariria.ares, not served): the members the key SDK calls. It keeps the
// configuration, the user's attributes and the SDK's extra parameters, and writes each event with them to the
// device log (there is no analytics server to upload to).
package com.quariria.ares;

import android.content.Context;
import android.util.Log;

import com.quariria.ares.config.AresConfiguration;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsOps {
    private static final Map<String, String> attributes = new HashMap<>();
    private static AresConfiguration configuration;

    private AnalyticsOps() {
    }

    public static synchronized void init(Context context, AresConfiguration aresConfiguration) {
        configuration = aresConfiguration;
    }

    public static void setTelephone(String telephone) {
        attribute("telephone", telephone);
    }

    public static void setUserId(String userId) {
        attribute("user_id", userId);
    }

    public static void setVckVersion(String version) {
        attribute("vck_version", version);
    }

    public static void setLat(String lat) {
        attribute("lat", lat);
    }

    public static void setLng(String lng) {
        attribute("lng", lng);
    }

    public static synchronized void addAllSdkExtParam(Map<String, String> params) {
        attributes.putAll(params);
    }

    /** Events before init have nowhere to go and are dropped, as the SDK does. */
    public static synchronized void addExecuteEvent(String key, AnalyticsValue value) {
        if (configuration != null) {
            Log.d("AnalyticsOps", key + " " + value + " " + attributes + " -> " + configuration.getUploadUrl());
        }
    }

    private static synchronized void attribute(String name, String value) {
        attributes.put(name, value);
    }

    public static final class Builder {
        private final Map<String, String> params = new HashMap<>();

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Map<String, String> getAll() {
            return params;
        }
    }
}
