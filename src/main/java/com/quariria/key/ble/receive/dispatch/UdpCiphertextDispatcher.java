package com.quariria.key.ble.receive.dispatch;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.components.implementation.log.LogUtils;

/** UDP ciphertext keys from the vehicle: logged (the UDP channel is not in this build). */
public final class UdpCiphertextDispatcher {
    public void dispatch(String vin, BleWholeProtocol protocol) {
        LogUtils.d("UdpCiphertextDispatcher", vin, protocol);
    }
}
