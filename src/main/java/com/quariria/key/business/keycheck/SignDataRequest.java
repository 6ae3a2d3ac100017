package com.quariria.key.business.keycheck;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quariria.key.business.offline.OfflineUsageCache;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.exception.QuaririaException;

import java.util.HashMap;

/**
 * The first step of an activation: the key server issues the activation key for the vehicle (vin, ven) to a user
 * who may hold a key for it; the secure element keeps it with its validity (and a fresh offline usage time), so that
 * the phone may connect for the bind exchange.
 */
public final class SignDataRequest {
    private SignDataRequest() {
    }

    public static void sendRequest(final String vin, String ven, final ResultCallback callback) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("vin", vin);
        body.put("ven", ven);
        RequestCenter.request("signData", body, new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                JsonObject key = JsonParser.parseString(((SimpleResponse) response).getClearJson()).getAsJsonObject();
                CryptoSession.getInstance().storeKey(vin, key.get("keyId").getAsString(), key.get("style").getAsInt(),
                        key.get("startDate").getAsLong(), key.get("endDate").getAsLong());
                OfflineUsageCache.forVin(vin).setUsageTime(SDKConfigManager.getOfflineUsageTime()).save();
                callback.onResult(true, null);
            }

            @Override
            public void onFailure(OkHttpException exception) {
                callback.onResult(false, new QuaririaException(exception.getErrorCode(), exception.getErrorMessage()));
            }
        });
    }

    /** The activation state last confirmed by the key server (for offline checks). */
    public static boolean isLocallyActivated(String vin) {
        return OfflineUsageCache.forVin(vin).isActivated();
    }
}
