package com.quariria.key.components.dependence.ble.write.callback;

import com.quariria.key.components.dependence.bluetooth.ble.exception.BleWriteException;

/** Result of writing one request to the vehicle. */
public interface BleWriteCallback {
    void onWriteSuccess(int wroteNum, int total, byte[] justWrite);

    void onWriteFailure(BleWriteException exception);
}
