package com.quariria.key.components.implementation.http.request;

import java.util.HashMap;

/** The fields of one key-server operation, sent as JSON. */
public class StateCheckRequest extends HashMap<String, Object> {
    public StateCheckRequest(String vin) {
        put("vin", vin);
    }
}
