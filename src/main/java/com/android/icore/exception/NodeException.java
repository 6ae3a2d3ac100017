package com.android.icore.exception;

/**
 * An error raised inside a node, with a numeric code beside its message.
 */
public class NodeException extends Exception {

    private final int code;

    public NodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
