package com.quariria.key.components.dependence.okhttp.exception;

/** A failed key-server request: the server's code (or 4000 for the network) and its message. */
public class OkHttpException extends Exception {
    private final int errorCode;
    private final String errorMessage;

    public OkHttpException(int errorCode, String errorMessage) {
        super(errorCode + " " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
