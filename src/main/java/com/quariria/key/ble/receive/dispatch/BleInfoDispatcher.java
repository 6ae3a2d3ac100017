package com.quariria.key.ble.receive.dispatch;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.components.implementation.log.LogUtils;

/** Debug and calibration info from the vehicle: logged (calibration is not in this build). */
public final class BleInfoDispatcher {
    private BleInfoDispatcher() {
    }

    public static void dispatch(String vin, BleWholeProtocol protocol) {
        LogUtils.d("BleInfoDispatcher", vin, protocol);
    }
}
