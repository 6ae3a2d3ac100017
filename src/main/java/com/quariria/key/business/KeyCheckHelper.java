package com.quariria.key.business;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.exception.QuaririaException;

import java.util.HashMap;

/** Whether the phone holds a usable key for the vehicle before it connects: 3003 when it holds none. */
public final class KeyCheckHelper {
    private KeyCheckHelper() {
    }

    public static void checkKey(String vin, QuaririaCallback callback) {
        if (CryptoSession.getInstance().hasStoredKey(vin)) {
            callback.onSuccess();
        } else {
            callback.onError(new QuaririaException(3003, "no key for this vehicle"));
        }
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
