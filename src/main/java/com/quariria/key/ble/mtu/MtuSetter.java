/*
 * Runs one MTU negotiation as a BleStep. setMtu stores the completion callback and the connection,
 * then requests the MTU size from SDKConfigManager. execute repeats that request on the stored
 * connection. Each request gets a new MtuSetterCallback, which reports through getCallback and, on
 * failure, asks retryAfterDelay whether a retry is pending. retryLimit returns 2 to the base
 * class.
 */
package com.quariria.key.ble.mtu;

import com.quariria.key.ble.mtu.MtuSetterFactory.KeyStoreAdapter;
import com.quariria.key.ble.step.BleStep;
import com.quariria.key.components.dependence.bluetooth.ble.BleManager;
import com.quariria.key.components.dependence.bluetooth.ble.device.BleCallbackHolder;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.DKString;

public final class MtuSetter extends BleStep {

    /**
     * Null until setMtu runs; getCallback covers that case.
     */
    private KeyStoreAdapter callback;

    private BleCallbackHolder connection;

    // Gives the callback access to the protected retry hook of the base class.
    static boolean retryAfterDelay(MtuSetter setter) {
        // A true result is treated by the callback as a retry pending after 300 ms, and false as a
        // final failure.
        return setter.waitForRetry(300L);
    }

    @Override
    public final void execute() {
        // Uses the connection stored by setMtu, so setMtu must have run with a non-null holder
        // first.
        BleManager.getInstance().requestMtu(this.connection, SDKConfigManager.getMTUSize(), new MtuSetterCallback(this));
    }

    public final void setMtu(BleCallbackHolder bleCallbackHolder, KeyStoreAdapter keyStoreAdapter) {
        LogUtils.d("BleMTUSetter", "setMTU " + (bleCallbackHolder == null ? "" : DKString.captchaString(bleCallbackHolder.getAddress())));
        // Checked before the connection so that the failure for a null connection below has a
        // callback to go to.
        if (keyStoreAdapter == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        this.callback = keyStoreAdapter;
        if (bleCallbackHolder == null) {
            // Reports code 4009 at once and sends no MTU request, leaving the connection field
            // unchanged.
            getCallback().onComplete(false, new QuaririaException(4009));
        } else {
            this.connection = bleCallbackHolder;
            BleManager.getInstance().requestMtu(this.connection, SDKConfigManager.getMTUSize(), new MtuSetterCallback(this));
        }
    }

    public final KeyStoreAdapter getCallback() {
        KeyStoreAdapter keyStoreAdapter = this.callback;
        // Callers never see null; a result sent to the fresh no-op adapter is simply dropped.
        return keyStoreAdapter == null ? new KeyStoreAdapter() : keyStoreAdapter;
    }

    @Override
    protected final int retryLimit() {
        return 2;
    }
}
