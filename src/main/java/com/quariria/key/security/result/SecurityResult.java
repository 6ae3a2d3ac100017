package com.quariria.key.security.result;

/** The outcome of a secure-element operation: 0 = success, with its data. */
public class SecurityResult {
    private final int errorCode;
    private final String errorMessage;
    private final Object data;

    public SecurityResult(int errorCode, String errorMessage, Object data) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Object getData() {
        return data;
    }
}
