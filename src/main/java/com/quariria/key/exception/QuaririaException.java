package com.quariria.key.exception;

import com.quariria.key.config.constants.QuaririaErrorCode;

/** The error the key SDK reports to its callers: a code (see the callers for their meaning) and a message. */
public class QuaririaException extends Exception {
    public int errorCode;
    public String errorMsg;

    public QuaririaException() {
        this(0, null);
    }

    /** An SDK error with its description (QuaririaErrorCode). */
    public QuaririaException(int errorCode) {
        this(errorCode, QuaririaErrorCode.getErrorCodeDes(errorCode));
    }

    public QuaririaException(String errorMsg) {
        this(0, errorMsg);
    }

    /** A failed BLE exchange, under its failure code. */
    public QuaririaException(com.quariria.key.components.dependence.ble.exception.BleFailure failure) {
        this(failure.getCode(), failure.getMessage());
    }

    public QuaririaException(int errorCode, String errorMsg) {
        super(errorMsg == null ? String.valueOf(errorCode) : errorCode + ": " + errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getCode() {
        return errorCode;
    }

    public String getDetail() {
        return errorMsg;
    }

    public String getReason() {
        return errorMsg;
    }

    public QuaririaException toVckException() {
        return this;
    }
}
