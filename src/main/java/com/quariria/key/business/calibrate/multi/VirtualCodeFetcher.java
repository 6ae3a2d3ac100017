/*
 * Gets the token for the calibration upload. It reads a virtual-code URL from the nested
 * configuration map and the key ID for the vehicle, then requests the code from that URL. Every
 * path calls the callback once: with the server's code on success, or with defaultToken if the URL
 * is missing or not a String, the key ID is empty, the response has no data, or the request fails.
 * Early fallbacks call back on the caller's thread, while the HTTP outcomes call back from the
 * request listener.
 */
package com.quariria.key.business.calibrate.multi;

import android.text.TextUtils;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.VirtualCodeRequest;
import com.quariria.key.components.implementation.http.response.VirtualCodeResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.CryptoSession;

import java.util.AbstractMap;
import java.util.HashMap;

public class VirtualCodeFetcher {

    /**
     * Fallback token used on every path that cannot get a code from the server.
     */
    private static String defaultToken = "0000";

    static void fetchVirtualCode(final QuaririaVehicleProperty quaririaVehicleProperty, final TokenCallback callback) {

        String url = "";

        ContextCache contextCache = ContextCache.getInstance();
        // The URL sits one level down, inside a map stored under the outer config key; a missing
        // map, a missing key or a non-String value all leave url empty.
        if (contextCache.getConfigMap().containsKey("com.quariria.extra.x9e")) {
            AbstractMap<String, Object> map = (HashMap<String, Object>) contextCache.getConfigMap().get("com.quariria.extra.x9e");
            if (map != null) {
                if (map.containsKey("com.quariria.extra.x9e.virtual_key_code_url")) {
                    Object urlObj = map.get("com.quariria.extra.x9e.virtual_key_code_url");
                    if (urlObj instanceof String) {
                        url = (String) urlObj;
                    }
                }
            }
        }

        // An empty URL is treated as no support for this login mode and returns the default at
        // once, with no network call.
        if (TextUtils.isEmpty(url)) {
            LogUtils.i(VirtualCodeFetcher.class, "don't support sense login");
            callback.onToken(defaultToken);
            return;
        }

        // The key ID is required by the request; without one the default token is used instead.
        String keyId = CryptoSession.getInstance().getKeyId(quaririaVehicleProperty);
        if (TextUtils.isEmpty(keyId)) {
            LogUtils.e(VirtualCodeFetcher.class, "get keyId err");
            callback.onToken(defaultToken);
            return;
        }

        String vin = quaririaVehicleProperty.getVin();
        VirtualCodeRequest request = new VirtualCodeRequest(vin, keyId);
        RequestCenter.getVirtualCode(url, request, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                VirtualCodeResponse response = (VirtualCodeResponse) responseObj;
                VirtualCodeResponse.DataBean data = response.getData();
                // A response with no data body counts as success but still yields the default
                // token.
                if (null == data) {
                    LogUtils.d(VirtualCodeFetcher.class, "getVirtualCode : onSuccess null == data,writeMatchData2Ble token default value \"0000\" ");
                    callback.onToken(defaultToken);
                    return;
                }

                String code = data.getCode();
                // The code is handed on as returned, with no emptiness check.
                callback.onToken(code);
            }

            @Override
            public void onFailure(OkHttpException respException) {
                LogUtils.d(VirtualCodeFetcher.class, "getVirtualCode : onFailure writeMatchData2Ble token default value \"0000\" ");
                callback.onToken(defaultToken);
            }
        });
    }

    /**
     * A class with a no-op onToken rather than an interface; callers subclass it and override
     * onToken.
     */
    public static class TokenCallback {
        public void onToken(String token) {

        }
    }
}
