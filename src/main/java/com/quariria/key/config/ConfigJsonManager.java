package com.quariria.key.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** The SDK's JSON settings: the app's asset sdkConfig.json, then updates over it. */
public final class ConfigJsonManager {
    private static JSONObject config = new JSONObject();

    private ConfigJsonManager() {
    }

    /** true when the text is a JSON object and now stands as the settings; null or bad text leaves them. */
    public static boolean loadConfigJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            config = new JSONObject(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Lays the given values over the settings; empty text changes nothing. */
    public static void updateConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject update = new JSONObject(json);
            for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.put(key, update.get(key));
            }
        } catch (JSONException e) {
            // not JSON: the settings stay
        }
    }
}
