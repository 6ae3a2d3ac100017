package com.quariria.key.components.implementation.http.request;

import java.util.HashMap;

/** The fields of one key-server operation, sent as JSON. */
public class ActAuthRequest extends HashMap<String, Object> {
    public ActAuthRequest(String vin, String data) {
        put("vin", vin);
        put("data", data);
    }
}
