/*
 * Each instance owns one BleDataReceiver. openNotify resets it and then routes every notified
 * value, tagged with the VIN, into it. close stops the notifications and resets it again, so data
 * from one link never mixes with the next.
 */
package com.quariria.key.compat.stone.business.ble.request;

import com.quariria.key.ble.receive.BleDataReceiver;
import com.quariria.key.components.dependence.bluetooth.ble.BleManager;
import com.quariria.key.components.dependence.bluetooth.ble.device.BleCallbackHolder;
import com.quariria.key.exception.QuaririaException;

/** A vehicle's notify channel: opens it and feeds what the vehicle sends to its BleDataReceiver. */
public final class InvokeBleApiRequest {
    private final BleDataReceiver receiver = new BleDataReceiver();

    public void openNotify(BleCallbackHolder holder, String vin, NotifyListener listener) {
        if (holder == null) {
            // A missing holder is reported as error 4009, and the method returns without touching
            // the receiver or the channel.
            listener.onNotify(false, new QuaririaException(4009));
            return;
        }
        receiver.reset();
        BleManager.getInstance().openNotify(holder, value -> receiver.receiveData(value, vin));
        // The listener is told true as soon as openNotify returns; nothing here waits for the
        // channel to confirm it is open.
        listener.onNotify(true, null);
    }

    public void close(BleCallbackHolder holder) {
        BleManager.getInstance().closeNotify(holder);
        receiver.reset();
    }
}
