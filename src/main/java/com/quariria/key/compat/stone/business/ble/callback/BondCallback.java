/*
 * Every method is empty, so a subclass overrides only the link events it needs and silently
 * ignores the rest.
 */
package com.quariria.key.compat.stone.business.ble.callback;

import com.quariria.key.components.dependence.bluetooth.ble.device.BleCallbackHolder;

/** What a BleBizConnector reports about its link; no-op defaults. */
public class BondCallback {
    public void onBonded(String vin) {
    }

    public void requestPin(String vin, String pin) {
    }

    public void onConnected(BleCallbackHolder holder, String vin) {
    }

    public void onFailure(int errorCode) {
    }

    public void onDisconnected(String vin, int status) {
    }
}
