/*
 * Holds a scanned or bonded device with its scan RSSI, record and timestamp. BleManager keys every
 * per-link map by getAddress, so holders of the same device share one link's state and callbacks.
 */
package com.quariria.key.components.dependence.bluetooth.ble.device;

import android.bluetooth.BluetoothDevice;

/** One scanned (or bonded) vehicle device and what the scan saw of it. */
public class BleCallbackHolder {
    private BluetoothDevice device;
    private int rssi;
    private byte[] scanRecord;
    private long timestamp;

    public BleCallbackHolder(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestamp = timestamp;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * A null device yields the empty string, which BleManager then uses as a map key like any
     * address.
     */
    public String getAddress() {
        return device == null ? "" : device.getAddress();
    }

    public String getName() {
        return device == null ? "" : device.getName();
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isBonded() {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /** Marks the holder as used now (after a completed connection). */
    public void update() {
        // Overwrites the scan timestamp with wall-clock milliseconds.
        timestamp = System.currentTimeMillis();
    }
}
