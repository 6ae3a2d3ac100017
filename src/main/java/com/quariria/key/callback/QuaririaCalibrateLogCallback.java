package com.quariria.key.callback;

/** Receives the vehicle's calibration log data (CalibrateLogDelegate). */
public interface QuaririaCalibrateLogCallback {
    void onCalibrateLogReceived(String tag, byte[] value);
}
