package com.quariria.key.secure.ble.match;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.quariria.key.ble.scan.BleDeviceManager;

/** Whether a device is the vehicle being connected: its address when one is known, else the device found for the VIN. */
public final class BleDeviceMatcher {
    private BleDeviceMatcher() {
    }

    @SuppressLint("MissingPermission")
    public static boolean matches(String vin, String macAddress, BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress.equalsIgnoreCase(device.getAddress());
        }
        String found = BleDeviceManager.getInstance().getFoundAddress(vin);
        return found != null && found.equalsIgnoreCase(device.getAddress());
    }
}
