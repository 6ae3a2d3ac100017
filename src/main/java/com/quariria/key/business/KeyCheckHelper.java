package com.quariria.key.business;

import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeysCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.exception.QuaririaException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Whether the phone holds a usable key for the vehicle before it connects: 3003 when it holds none. */
public final class KeyCheckHelper {
    private KeyCheckHelper() {
    }

    public static void checkKey(final String vin, final QuaririaCallback callback) {
        if (CryptoSession.getInstance().hasStoredKey(vin)) {
            callback.onSuccess();
            return;
        }
        // A key shared with this user needs no activation of its own: its valid key is loaded from the key server.
        KeyQueryManager.queryOwnedKeys(Collections.singletonList(vin), 4, 4, -1, new QuaririaKeysCallback() {
            @Override
            public void onSuccess(List<QuaririaSecureKey> keys, boolean hasNext) {
                if (keys.isEmpty()) {
                    onError(null);
                    return;
                }
                CryptoSession.getInstance().storeKey(vin, keys.get(0).getKeyId());
                callback.onSuccess();
            }

            @Override
            public void onError(QuaririaException exception) {
                callback.onError(new QuaririaException(3003, "no key for this vehicle"));
            }
        });
    }

    /** Asks the key server for the vehicle's Bluetooth address. */
    public static void requestMacAddress(String vin, final QuaririaCallback callback) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("vin", vin);
        RequestCenter.request("macAddress", body, new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(OkHttpException exception) {
                callback.onError(new QuaririaException(exception.getErrorCode(), exception.getErrorMessage()));
            }
        });
    }
}
