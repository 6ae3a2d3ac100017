/*
 * Link events as BleManager reports them: onConnecting first, then onGattConnected after service
 * discovery (gatt null in process) or onConnectFailed, and onLinkDisconnected with intentional
 * true only from disconnect.
 */
package com.quariria.key.components.dependence.bluetooth.ble.callback;

import android.bluetooth.BluetoothGatt;

import com.quariria.key.components.dependence.bluetooth.ble.device.BleCallbackHolder;
import com.quariria.key.components.dependence.bluetooth.ble.exception.BleWriteException;

/** Connection events of one GATT link. */
public abstract class GattCallback {
    public void onConnecting() {
    }

    public abstract void onGattConnected(BleCallbackHolder holder, BluetoothGatt gatt);

    public abstract void onConnectFailed(BleWriteException exception);

    public abstract void onLinkDisconnected(boolean intentional, int status);
}
