/*
 * Result sink for a bond-state check; onResult does nothing unless a subclass overrides it.
 */
package com.quariria.key.ble.bond;

public class BondStateCallback {
    public void onResult(int result) {
    }
}
