package com.quariria.key.ble.bean.recv;

/** Answer to a vehicle command sent on a PKI key; same layout as the plain answer. */
public class BlePKIVehicleControlResponse extends BleVehicleControlResponse {
}
