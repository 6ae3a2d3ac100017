package com.quariria.key.park.internal.ble;

import com.quariria.key.components.implementation.log.LogUtils;

/** Parking data from the vehicle (the parking engine is not in this build): logged. */
public final class ParkingBleManager {
    private static final ParkingBleManager INSTANCE = new ParkingBleManager();

    public static ParkingBleManager getInstance() {
        return INSTANCE;
    }

    public void onDataReceive(String vin, byte[] data) {
        LogUtils.d("ParkingBleManager", vin, data == null ? 0 : data.length);
    }
}
