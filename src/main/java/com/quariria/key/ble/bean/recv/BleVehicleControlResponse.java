package com.quariria.key.ble.bean.recv;

/** Answer to a vehicle command: result, reason, then the vehicle's data. */
public class BleVehicleControlResponse extends BleBaseResponse {
    public byte getReason() {
        return body.length > 1 ? body[1] : 0;
    }

    @Override
    public byte[] getData() {
        byte[] data = new byte[Math.max(0, body.length - 2)];
        System.arraycopy(body, body.length - data.length, data, 0, data.length);
        return data;
    }
}
