package com.quariria.key.components.implementation.http.request;

import java.util.HashMap;

/** The fields of one key-server operation, sent as JSON. */
public class FreezeOrThawSharedKeyRequest extends HashMap<String, Object> {
    public FreezeOrThawSharedKeyRequest(String keyId, int freezeFlag) {
        put("keyId", keyId);
        put("freezeFlag", freezeFlag);
    }
}
