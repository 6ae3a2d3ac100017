/*
 * Forwards the data bytes of a status push, those after its result byte, to the global connect
 * listener along with the VIN.
 */
package com.quariria.key.ble.receive.dispatch;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.delegate.ConnectGlobalDelegate;

/** Hands the vehicle's status push to the app's connect listener. */
public final class VehicleInfoDispatcher {
    public void dispatch(String vin, BleWholeProtocol protocol) {
        // A null bean fails this test, so nothing is forwarded.
        if (protocol.getProto() instanceof BleBaseResponse) {
            ConnectGlobalDelegate.getInstance().getListener()
                    .onReceiveVehicleStatus(vin, ((BleBaseResponse) protocol.getProto()).getData());
        }
    }
}
