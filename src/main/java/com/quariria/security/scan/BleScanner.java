package com.quariria.security.scan;

import com.quariria.security.log.EngineLog;

/** The scan callback BleBizConnector hands to the device scan (the same shape as EngineLog's). */
public final class BleScanner {
    private BleScanner() {
    }

    public interface ScanCallback extends EngineLog.ScanCallback {
    }
}
