package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.version.BleProtocolVersion;

/** The vehicle's status push (lock, trunk, windows): result byte then the status bytes. */
@BleProtocolVersion(code = 0x40)
public class BleVehicleInfoResponse extends BleBaseResponse {
}
