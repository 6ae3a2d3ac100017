package com.quariria.key.crypto;

import java.util.HashMap;
import java.util.Map;

/** The keys held on this phone, by VIN (the secure element's key store). */
public final class CryptoSession {
    private static final CryptoSession INSTANCE = new CryptoSession();
    private final Map<String, String> keyIds = new HashMap<>();

    public static CryptoSession getInstance() {
        return INSTANCE;
    }

    public synchronized void storeKey(String vin, String keyId) {
        keyIds.put(vin, keyId);
    }

    public synchronized void deleteKey(String vin) {
        keyIds.remove(vin);
    }

    public synchronized boolean hasStoredKey(String vin) {
        return keyIds.containsKey(vin);
    }

    public synchronized String getKeyId(String vin) {
        String keyId = keyIds.get(vin);
        return keyId == null ? "" : keyId;
    }
}
