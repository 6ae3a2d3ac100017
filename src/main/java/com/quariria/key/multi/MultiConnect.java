package com.quariria.key.multi;

import android.content.Context;

import com.quariria.key.components.implementation.log.LogUtils;

/** A vehicle's secondary peripherals; multi-connect is not supported in this build, so nothing connects. */
public class MultiConnect {
    public void startConnect(Context context, String vin) {
        LogUtils.d("MultiConnect", "multi-connect not supported", vin);
    }

    public void disConnect() {
    }
}
