package com.quariria.key.components.dependence.ble.exception;

/** A BLE exchange that failed: a local code, and the vehicle's failure byte when it sent one. */
public class BleFailure extends Exception {
    private final int code;
    private final Object vehicleResult;

    public BleFailure(int code) {
        this(code, null);
    }

    public BleFailure(int code, Object vehicleResult) {
        super("ble failure " + code);
        this.code = code;
        this.vehicleResult = vehicleResult;
    }

    public int getCode() {
        return code;
    }

    /** The vehicle's failure byte (a Byte), or null (the name CommandSender calls). */
    public Object O00000oO() {
        return vehicleResult;
    }
}
