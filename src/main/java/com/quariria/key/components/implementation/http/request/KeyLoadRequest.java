/*
 * Puts the five fields of a key-load call into the map under their JSON names, so the map
 * serializes to one JSON object; nothing is checked or left out here.
 */
package com.quariria.key.components.implementation.http.request;

import java.util.HashMap;

/** The fields of one key-server operation, sent as JSON. */
public class KeyLoadRequest extends HashMap<String, Object> {
    public KeyLoadRequest(String keyId, String authCode, String deviceCert, String devicePrivateKey, String deviceId) {
        put("keyId", keyId);
        put("authCode", authCode);
        put("deviceCert", deviceCert);
        put("devicePrivateKey", devicePrivateKey);
        put("deviceId", deviceId);
    }
}
