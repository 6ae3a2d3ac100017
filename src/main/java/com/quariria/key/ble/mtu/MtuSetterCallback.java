/*
 * Handles the outcome of one MTU request for its MtuSetter and turns it into a single completion
 * call on the setter's callback, or into no call while a retry is pending.
 */
package com.quariria.key.ble.mtu;

import com.quariria.key.components.dependence.bluetooth.ble.callback.MtuCallback;
import com.quariria.key.components.dependence.bluetooth.ble.exception.BleWriteException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class MtuSetterCallback extends MtuCallback {
    private MtuSetter setter;

    MtuSetterCallback(MtuSetter mtuSetter) {
        this.setter = mtuSetter;
    }

    @Override
    public void onSuccess(int i) {
        LogUtils.i("BleMTUSetter", "MTU协商完成 mtu:" + i);
        // Success is reported with code 0; the negotiated size i is only logged.
        this.setter.getCallback().onComplete(true, new QuaririaException(0));
    }

    @Override
    public void onFailure(BleWriteException bleWriteException) {
        LogUtils.d("BleMTUSetter", "onSetMTUFailure, exception:" + bleWriteException);
        // When a retry is pending, no completion is sent now; 4015 is reported only once
        // retryAfterDelay returns false.
        if (MtuSetter.retryAfterDelay(this.setter)) {
            LogUtils.d("BleMTUSetter", "协商MTU失败，重试一次");
        } else {
            LogUtils.d("BleMTUSetter", "协商MTU失败，返回结果");
            this.setter.getCallback().onComplete(false, new QuaririaException(4015));
        }
    }
}
