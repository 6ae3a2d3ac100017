package com.quariria.key.components.dependence.bluetooth.ble.callback;

/** Data the vehicle pushes on the notify characteristic. */
public interface NotifyCallback {
    void onNotify(byte[] value);
}
