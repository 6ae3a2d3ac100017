package com.quariria.key.request;

import com.quariria.key.ble.receive.BleRequestSender;
import com.quariria.key.connection.BleConnectionPool;

/** The request sender of each VIN. */
public final class BleRequestRegistry extends BleConnectionPool {
    private static final BleRequestRegistry INSTANCE = new BleRequestRegistry();

    public static BleRequestRegistry getInstance() {
        return INSTANCE;
    }

    public static BleRequestRegistry getSenderMap() {
        return INSTANCE;
    }

    @Override
    public BleRequestSender get(String vin) {
        return (BleRequestSender) super.get(vin);
    }

    @Override
    protected Object generate() {
        return new BleRequestSender();
    }
}
