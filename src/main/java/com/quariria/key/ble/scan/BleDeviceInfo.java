/*
 * Mutable description of one scan target, filled through its Builder and reused across retries;
 * refresh bumps the attempt count and restarts the scan with the same object.
 */
package com.quariria.key.ble.scan;

import com.quariria.security.scan.BleScanner;

/** What a scan looks for: a name prefix, the VIN, an optional address, and whom to tell. */
public final class BleDeviceInfo {
    private String prefix = "";
    private String vin = "";
    private String macAddress = "";
    private BleScanner.ScanCallback scanCallback;
    /**
     * Zero unless setScanDefaults set it to 30 seconds.
     */
    private long scanTimeoutMillis;
    private int attempt;

    public String getPrefix() { return prefix; }
    public String getVin() { return vin; }
    public String getMacAddress() { return macAddress; }
    public BleScanner.ScanCallback getScanCallback() { return scanCallback; }
    public long getScanTimeoutMillis() { return scanTimeoutMillis; }
    public int getAttempt() { return attempt; }

    /** A new attempt on the same vehicle (the pairing retry). */
    public void refresh() {
        attempt++;
        // Passing this same object makes it the current scan again, so its callback keeps
        // receiving results.
        BleDeviceManager.getInstance().scan(this);
    }

    public static final class Builder {
        /**
         * Each setter writes straight into this one instance, so every build() returns the same
         * object and later setter calls change it.
         */
        private final BleDeviceInfo info = new BleDeviceInfo();

        public Builder setPrefix(String prefix) { info.prefix = prefix == null ? "" : prefix; return this; }
        public Builder setVin(String vin) { info.vin = vin == null ? "" : vin; return this; }
        public Builder setMacAddress(String mac) { info.macAddress = mac == null ? "" : mac; return this; }
        public Builder setScanCallback(BleScanner.ScanCallback cb) { info.scanCallback = cb; return this; }
        public Builder setScanDefaults() { info.scanTimeoutMillis = 30_000L; return this; }
        public Builder setConnectDefaults() { info.attempt = 0; return this; }
        public BleDeviceInfo build() { return info; }
    }
}
