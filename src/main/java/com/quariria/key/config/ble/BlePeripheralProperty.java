/*
 * Builder fills one BlePeripheralProperty instance field by field. build returns that same
 * instance, not a copy, so setters called on the builder after build still change the returned
 * object, and calling build twice gives the same object. Fields never set stay null or 0.
 */
package com.quariria.key.config.ble;

/** How the SDK finds the vehicle's Bluetooth peripheral: name prefix and matching, advertising, location, MTU. */
public class BlePeripheralProperty {
    private String bleNamePrefix;
    private int bleNameType;
    private int bleAdvertisingType;
    private int locationType;
    private int bleMtuSize;

    public String getBleNamePrefix() {
        return bleNamePrefix;
    }

    public int getBleNameType() {
        return bleNameType;
    }

    public int getBleAdvertisingType() {
        return bleAdvertisingType;
    }

    public int getLocationType() {
        return locationType;
    }

    public int getBleMtuSize() {
        return bleMtuSize;
    }

    public static class Builder {
        /**
         * Made together with the builder, so each Builder yields exactly one property object
         * shared by all its build calls.
         */
        private final BlePeripheralProperty property = new BlePeripheralProperty();

        /**
         * Each setter returns the builder so calls can be chained, e.g. new
         * Builder().setBleNamePrefix(p).setBleMtuSize(m).build().
         */
        public Builder setBleNamePrefix(String bleNamePrefix) {
            property.bleNamePrefix = bleNamePrefix;
            return this;
        }

        public Builder setBleNameType(int bleNameType) {
            property.bleNameType = bleNameType;
            return this;
        }

        public Builder setBleAdvertisingType(int bleAdvertisingType) {
            property.bleAdvertisingType = bleAdvertisingType;
            return this;
        }

        public Builder setLocationType(int locationType) {
            property.locationType = locationType;
            return this;
        }

        public Builder setBleMtuSize(int bleMtuSize) {
            property.bleMtuSize = bleMtuSize;
            return this;
        }

        public BlePeripheralProperty build() {
            return property;
        }
    }
}
