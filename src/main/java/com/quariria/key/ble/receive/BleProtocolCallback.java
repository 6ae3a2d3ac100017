package com.quariria.key.ble.receive;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.components.dependence.ble.exception.BleFailure;

/** The vehicle's answer to one request, or the failure to get one. */
public interface BleProtocolCallback<T> {
    void onReceive(T response, BleWholeProtocol protocol);

    void onFail(BleFailure failure);
}
