/*
 * Singleton pool whose generate supplies new MtuSetter objects. Its nested KeyStoreAdapter is the
 * no-op completion type that MtuSetter imports and calls.
 */
package com.quariria.key.ble.mtu;

import com.quariria.key.connection.BleConnectionPool;
import com.quariria.key.exception.QuaririaException;

public final class MtuSetterFactory extends BleConnectionPool {

    /**
     * INSTANCE is built on first getInstance call, through class initialisation.
     */
    static final class SingletonHolder {
        private static final MtuSetterFactory INSTANCE = new MtuSetterFactory();
    }

    private MtuSetterFactory() {
    }

    public static MtuSetterFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected final Object generate() {
        return new MtuSetter();
    }

    /** The outcome of one MTU negotiation (the callback BleBizConnector and MtuSetter pass). */
    public static class KeyStoreAdapter {
        public void onComplete(boolean success, QuaririaException exception) {
        }
    }
}
