package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.business.command.version.BleProtocolVersion;

/** Activation step one: the VIN and the account's phone; the vehicle answers result 0 and its challenge. */
@BleProtocolVersion(code = 0x10)
public class BleBindActivateRequest implements IBaseProtocol {
    private String vin = "";
    private String phone = "";

    public void setVin(String vin) {
        this.vin = vin == null ? "" : vin;
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? "" : phone;
    }

    /** VIN length, VIN, phone (ASCII). */
    @Override
    public byte[] toBytes() {
        return BleBindVerifyRequest.join(vin, phone);
    }

    @Override
    public void fromBytes(byte[] body) {
    }

    @Override
    public Class<? extends IBaseProtocol> responseClass() {
        return BleBaseResponse.class;
    }
}
