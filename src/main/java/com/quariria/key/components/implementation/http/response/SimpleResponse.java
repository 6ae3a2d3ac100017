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

    /** The server's code: RequestCenter hands on only answers with code 0 and fails the others with theirs. */
    public int getCode() {
        return 0;
    }
}
