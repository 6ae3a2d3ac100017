/*
 * Singleton that ends a running BLE scan through BleManager; stopScan and clearCallbacks both make
 * the same single stopScan call.
 */
package com.quariria.key.ble;

import com.quariria.key.components.dependence.bluetooth.ble.BleManager;

/** Stops the running scan and drops its pending results. */
final class BleScanController {
    private static final BleScanController INSTANCE = new BleScanController();

    static BleScanController getInstance() {
        return INSTANCE;
    }

    void stopScan() {
        BleManager.getInstance().stopScan();
    }

    void clearCallbacks() {
        BleManager.getInstance().stopScan();
    }
}
