package com.quariria.key.ble.bond;

/** The bond-state result BleBizConnector waits for after GATT connects (129 = paired). */
public abstract class PairingListener extends BondStateCallback {
}
