package com.quariria.key.ble.cache;

import com.quariria.key.components.dependence.bluetooth.ble.device.BleCallbackHolder;

import java.util.HashMap;
import java.util.Map;

/** The last connected device of each VIN (kept when reading BLE devices is enabled). */
public final class DeviceCache {
    private final Map<String, BleCallbackHolder> devices = new HashMap<>();

    public void save(String vin, BleCallbackHolder holder) {
        devices.put(vin, holder);
    }

    public BleCallbackHolder get(String vin) {
        return devices.get(vin);
    }

    public void clear() {
        devices.clear();
    }
}
