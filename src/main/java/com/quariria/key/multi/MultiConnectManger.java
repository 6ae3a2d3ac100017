package com.quariria.key.multi;

import com.quariria.key.connection.BleConnectionPool;

/** The multi-connect of each VIN. */
public final class MultiConnectManger extends BleConnectionPool {
    private static final MultiConnectManger INSTANCE = new MultiConnectManger();

    public static MultiConnectManger getInstance() {
        return INSTANCE;
    }

    @Override
    protected Object generate() {
        return new MultiConnect();
    }
}
