/*
 * Sends the same command bytes as the plain vehicle command but under data-type code 0x21, and its
 * answer is parsed as BlePKIVehicleControlResponse.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BlePKIVehicleControlResponse;
import com.quariria.key.business.command.version.BleProtocolVersion;

/** A vehicle command on a PKI key. */
@BleProtocolVersion(code = 0x21)
public class BlePKIVehicleControlRequest extends BleVehicleControlRequest {
    public BlePKIVehicleControlRequest(String vin, byte[] value) {
        super(vin, value);
    }

    @Override
    public Class<? extends IBaseProtocol> responseClass() {
        return BlePKIVehicleControlResponse.class;
    }
}
