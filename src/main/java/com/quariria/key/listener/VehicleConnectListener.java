package com.quariria.key.listener;

import com.quariria.key.exception.QuaririaException;

/** Connection events of the vehicle link; every method does nothing unless overridden. */
public class VehicleConnectListener {
    public void onConnected(String vin) {
    }

    public void onConnectFail(String vin, QuaririaException e) {
    }

    public void onDisconnect(String vin) {
    }

    public void onReceivePairCode(String vin, String pairCode) {
    }

    public void onPairCompleted() {
    }

    public void onReceiveVehicleStatus(String vin, byte[] statusInfo) {
    }

    public void onCalibrateRequest() {
    }

    public void onCalibrateRequest(String vin) {
    }
}
