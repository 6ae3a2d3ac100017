/*
 * Puts six token fields into the map under their JSON names. CryptoSession.getRequestSignature
 * signs only the data from the last getRequestData call, so fetch requestData before its signature
 * and pass both together.
 */
package com.quariria.key.components.implementation.http.request;

import java.util.HashMap;

/** The fields of one key-server operation, sent as JSON. */
public class TokenRequest extends HashMap<String, Object> {
    public TokenRequest(String userId, String mobile, String secureElementId, String requestData, String requestSignature, String appIdentity) {
        put("userId", userId);
        put("mobile", mobile);
        put("secureElementId", secureElementId);
        put("requestData", requestData);
        put("requestSignature", requestSignature);
        put("appIdentity", appIdentity);
    }
}
