/*
 * Gives the SDK one read-only access point for settings. Most getters pass straight through to
 * QuaririaSdkConfig, sometimes under a different name; the two pairing UUIDs come from BleManager
 * constants, and two switches are fixed in code. Nothing is cached, so each call sees the current
 * value.
 */
package com.quariria.key.config;

import com.quariria.key.components.dependence.bluetooth.ble.BleManager;

/** Read access to the values the app set through QuaririaSdkConfig. */
public final class SDKConfigManager {
    private SDKConfigManager() {
    }

    public static int getOfflineUsageTime() {
        return QuaririaSdkConfig.getOfflineUsageTime();
    }

    public static String getSdkServerPath() {
        return QuaririaSdkConfig.getSdkServerPath();
    }

    /**
     * The name differs from the source: this reads QuaririaSdkConfig.getActivationType.
     */
    public static int getActivateType() {
        return QuaririaSdkConfig.getActivationType();
    }

    /**
     * Reads QuaririaSdkConfig.getBleNamePrefix; the prefix is returned as stored, with no default
     * applied here.
     */
    public static String getBlePeripheralPrefix() {
        return QuaririaSdkConfig.getBleNamePrefix();
    }

    public static int getBleNameType() {
        return QuaririaSdkConfig.getBleNameType();
    }

    public static int getBleLocationType() {
        return QuaririaSdkConfig.getBleLocationType();
    }

    public static int getGattVersion() {
        return QuaririaSdkConfig.getGattVersion();
    }

    public static int getMTUSize() {
        return QuaririaSdkConfig.getBleMtuSize();
    }

    public static boolean isSupportDebug() {
        return QuaririaSdkConfig.isSupportDebug();
    }

    public static boolean isLegacyVersion() {
        return QuaririaSdkConfig.isLegacyVersion();
    }

    /**
     * Not configurable: both UUIDs are constants, so changing them means changing BleManager.
     */
    public static String getBlePairStatusServiceUuid() {
        return BleManager.SERVICE_UUID;
    }

    public static String getBlePairStatusCharacteristicUuid() {
        return BleManager.PAIR_STATUS_UUID;
    }

    /** Connected devices are kept for a later direct connect. */
    public static boolean isEnableReadBleDevice() {
        // Returns true whatever the app configured; turning it off takes a code change here.
        return true;
    }

    /** One peripheral per vehicle in this build. */
    public static boolean isMultiPeripheralMultiConnect() {
        // Fixed false; no configuration value can change it.
        return false;
    }
}
