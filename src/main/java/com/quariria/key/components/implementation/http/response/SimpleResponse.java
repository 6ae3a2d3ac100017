package com.quariria.key.components.implementation.http.response;

/** A key-server answer whose data is read as plain JSON text. */
public class SimpleResponse {
    private final String clearJson;

    public SimpleResponse(String clearJson) {
        this.clearJson = clearJson;
    }

    public String getClearJson() {
        return clearJson;
    }
}
