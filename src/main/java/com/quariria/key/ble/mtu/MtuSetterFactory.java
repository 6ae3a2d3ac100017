package com.quariria.key.ble.mtu;

import com.quariria.key.common.BleConnectionPool;

public final class MtuSetterFactory extends BleConnectionPool {

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that thread-safe.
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
}
