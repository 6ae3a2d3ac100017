/*
 * Singleton that starts a BLE scan per target and tracks which target is current; only the current
 * one's callback hears results, and each found device's address is stored under the target's VIN.
 */
package com.quariria.key.ble.scan;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.quariria.key.ble.BleConnectionCache;
import com.quariria.key.components.dependence.bluetooth.ble.BleManager;

import java.util.HashMap;
import java.util.Map;

/** Runs the scan for each vehicle and remembers the device found for each VIN. */
public final class BleDeviceManager {
    private static final BleDeviceManager INSTANCE = new BleDeviceManager();
    private final Map<String, String> found = new HashMap<>();
    /**
     * The current target; scan replaces it and release clears it.
     */
    private BleDeviceInfo scanning;

    public static BleDeviceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        BleConnectionCache.register(context);
    }

    public void scan(BleDeviceInfo info) {
        scanning = info;
        BleManager.getInstance().startScan(info.getPrefix(), info.getMacAddress(), new BleManager.ScanListener() {
            @Override
            public void onFound(ScanResult result) {
                // Results from a scan that was replaced or released are ignored, judged by object
                // identity.
                if (scanning != info) {
                    return;
                }
                // A later result for the same VIN overwrites the stored address.
                found.put(info.getVin(), result.getDevice().getAddress());
                if (info.getScanCallback() != null) {
                    info.getScanCallback().onScanResult(result, info.getVin());
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (scanning == info && info.getScanCallback() != null) {
                    info.getScanCallback().onScanFailed(errorCode);
                }
            }
        });
    }

    public String getFoundAddress(String vin) {
        return found.get(vin);
    }

    public void release(BleDeviceInfo info) {
        // Only the current target can stop the scan, so releasing an older target leaves a newer
        // scan running.
        if (info != null && scanning == info) {
            scanning = null;
            BleManager.getInstance().stopScan();
        }
    }
}
