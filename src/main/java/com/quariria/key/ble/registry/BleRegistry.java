/*
 * Singleton BleConnectionPool whose generate hook returns a fresh InvokeBleApiRequest on every
 * call; getSessionPool always hands back the same instance.
 */
package com.quariria.key.ble.registry;

import com.quariria.key.compat.stone.business.ble.request.InvokeBleApiRequest;
import com.quariria.key.connection.BleConnectionPool;

/** The notify session of each VIN. */
public final class BleRegistry extends BleConnectionPool {
    private static final BleRegistry INSTANCE = new BleRegistry();

    public static BleRegistry getSessionPool() {
        return INSTANCE;
    }

    @Override
    protected Object generate() {
        return new InvokeBleApiRequest();
    }
}
