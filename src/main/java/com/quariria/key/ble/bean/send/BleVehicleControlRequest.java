/*
 * Carries a vehicle command whose body is the command value bytes alone, framed under code 0x20
 * and answered as BleVehicleControlResponse.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleVehicleControlResponse;
import com.quariria.key.business.command.version.BleProtocolVersion;

/** A vehicle command: the command value (two bytes, e.g. 11100 lock). */
@BleProtocolVersion(code = 0x20)
public class BleVehicleControlRequest implements IBaseProtocol {
    protected final String vin;
    protected final byte[] value;

    public BleVehicleControlRequest(String vin, byte[] value) {
        // The VIN is stored but toBytes never writes it into the body.
        this.vin = vin;
        // A null value becomes an empty body, so framing yields a bare 12-byte header.
        this.value = value == null ? new byte[0] : value;
    }

    @Override
    public byte[] toBytes() {
        return value;
    }

    @Override
    public void fromBytes(byte[] body) {
    }

    @Override
    public Class<? extends IBaseProtocol> responseClass() {
        return BleVehicleControlResponse.class;
    }
}
