package com.quariria.key.ble.receive.typecode;

import com.quariria.key.business.command.version.BleProtocolVersion;

/** Resolves a message's data-type code; this build uses one table for every GATT version. */
public final class DataTypeCodeResolver {
    private DataTypeCodeResolver() {
    }

    public static byte getDataTypeCode(BleProtocolVersion version, int gattVersion) {
        return version.code();
    }
}
