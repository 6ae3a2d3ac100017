/*
 * Checks a key before connecting in one of two ways: a key already held in CryptoSession goes
 * straight to the status check; otherwise the key server is asked for owned keys, and the first
 * one returned is stored, given the configured offline usage time and then checked.
 * requestMacAddress is a separate server call that only reports whether the request succeeded.
 */
package com.quariria.key.business;

import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.keycheck.KeyStatusChecker;
import com.quariria.key.business.offline.OfflineUsageCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeysCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.exception.QuaririaException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Whether the phone holds a usable key for the vehicle before it connects: the SDK's key-status check
 * (KeyStatusChecker); 3003 when it holds none that is usable, 2012 when the key is not valid yet.
 */
public final class KeyCheckHelper {
    private KeyCheckHelper() {
    }

    public static void checkKey(final String vin, final QuaririaCallback callback) {
        if (CryptoSession.getInstance().hasStoredKey(vin)) {
            checkStatus(vin, callback);
            return;
        }
        // A key shared with this user needs no activation of its own: it is loaded from the key server with its validity.
        KeyQueryManager.queryOwnedKeys(Collections.singletonList(vin), 4, 6, -1, new QuaririaKeysCallback() {
            @Override
            public void onSuccess(List<QuaririaSecureKey> keys, boolean hasNext) {
                if (keys.isEmpty()) {
                    // An empty list is handled as an error, giving 3003 through onError.
                    onError(null);
                    return;
                }
                // Only the first key is stored; further keys and hasNext are not used.
                QuaririaSecureKey key = keys.get(0);
                CryptoSession.getInstance().storeKey(vin, key.getKeyId(), key.getStyle(), key.getStartTimestamp(), key.getEndTimestamp());
                OfflineUsageCache.forVin(vin).setUsageTime(SDKConfigManager.getOfflineUsageTime()).save();
                checkStatus(vin, callback);
            }

            @Override
            public void onError(QuaririaException exception) {
                // Any server error, and the empty-list case with its null exception, become 3003;
                // the server's own code is dropped.
                callback.onError(new QuaririaException(3003, NO_USABLE_KEY));
            }
        });
    }

    private static final String NO_USABLE_KEY = "无可用钥匙";

    private static void checkStatus(String vin, QuaririaCallback callback) {
        int status = KeyStatusChecker.checkKeyStatus(new QuaririaVehicleProperty().setVin(vin));
        // Status 0 is usable and 1 means no usable key; any other status, such as 2012, is passed
        // on as the error code itself.
        if (status == 0) {
            callback.onSuccess();
        } else if (status == 1) {
            callback.onError(new QuaririaException(3003, NO_USABLE_KEY));
        } else {
            callback.onError(new QuaririaException(status));
        }
    }

    /** Asks the key server for the vehicle's Bluetooth address. */
    public static void requestMacAddress(String vin, final QuaririaCallback callback) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("vin", vin);
        // The response body is not passed on; the callback only learns that the request succeeded.
        RequestCenter.request("macAddress", body, new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(OkHttpException exception) {
                // Carries the HTTP layer's error code and message through unchanged.
                callback.onError(new QuaririaException(exception.getErrorCode(), exception.getErrorMessage()));
            }
        });
    }
}
