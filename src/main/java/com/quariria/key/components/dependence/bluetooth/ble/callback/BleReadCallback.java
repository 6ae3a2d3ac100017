/*
 * Gets the outcome of one readCharacteristic call: the value, or a BleWriteException with code
 * 102.
 */
package com.quariria.key.components.dependence.bluetooth.ble.callback;

import com.quariria.key.components.dependence.bluetooth.ble.exception.BleWriteException;

public abstract class BleReadCallback {
    public abstract void onRead(byte[] value);

    public abstract void onReadFailed(BleWriteException exception);
}
