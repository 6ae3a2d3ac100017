package com.quariria.key.business;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.exception.QuaririaException;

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
}
