/*
 * Passes caller bytes through unchanged as the body under code 0x30, and answers parse as a plain
 * BleBaseResponse.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.business.command.version.BleProtocolVersion;

/** Plain data passed through to the vehicle. */
@BleProtocolVersion(code = 0x30)
public class BleUDPPlaintextRequest implements IBaseProtocol {
    private byte[] data = new byte[0];

    public void setData(byte[] data) {
        // The array is stored as given, not copied; it must not be null because framing reads its
        // length.
        this.data = data;
    }

    @Override
    public byte[] toBytes() {
        return data;
    }

    @Override
    public void fromBytes(byte[] body) {
        data = body;
    }

    @Override
    public Class<? extends IBaseProtocol> responseClass() {
        return BleBaseResponse.class;
    }
}
