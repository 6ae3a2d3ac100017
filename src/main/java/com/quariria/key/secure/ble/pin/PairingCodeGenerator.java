package com.quariria.key.secure.ble.pin;

import com.quariria.key.components.dependence.bluetooth.ble.device.BleCallbackHolder;

/** The six-digit pair code of a vehicle: derived from its address and VIN, as the car derives it. */
public final class PairingCodeGenerator {
    private PairingCodeGenerator() {
    }

    /** 0 when there is no device to pair with. */
    public static int generate(BleCallbackHolder holder, String vin) {
        if (holder == null || holder.getDevice() == null) {
            return 0;
        }
        long h = 0;
        for (char c : (holder.getAddress() + (vin == null ? "" : vin)).toCharArray()) {
            h = (h * 31 + c) % 1_000_003L;
        }
        return (int) (100000 + h % 900000);
    }
}
