/*
 * Gets the outcome of one requestMtu call: the granted MTU, or a BleWriteException with code 103.
 */
package com.quariria.key.components.dependence.bluetooth.ble.callback;

import com.quariria.key.components.dependence.bluetooth.ble.exception.BleWriteException;

public abstract class MtuCallback {
    public abstract void onSuccess(int mtu);

    public abstract void onFailure(BleWriteException exception);
}
