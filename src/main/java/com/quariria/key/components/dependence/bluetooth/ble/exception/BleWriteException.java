/*
 * Pairs a numeric code with the message of a failed BLE operation. getErrorMsg and getReason both
 * return that message, and toString shows the code and message together.
 */
package com.quariria.key.components.dependence.bluetooth.ble.exception;

/** A GATT operation (connect, read, write, MTU) that failed. */
public class BleWriteException extends Exception {
    private final int code;

    public BleWriteException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return getMessage();
    }

    public String getReason() {
        return getMessage();
    }

    @Override
    public String toString() {
        return "BleWriteException{code=" + code + ", msg=" + getMessage() + "}";
    }
}
