package com.quariria.key.ble.step;

import android.os.Handler;
import android.os.Looper;

/** A BLE step that may be retried after a delay, up to retryLimit() times. */
public abstract class BleStep {
    private int retries;

    public abstract void execute();

    protected abstract int retryLimit();

    /** Schedules execute() again after the delay; false once the retries are spent. */
    protected final boolean waitForRetry(long delayMillis) {
        if (retries >= retryLimit()) {
            retries = 0;
            return false;
        }
        retries++;
        new Handler(Looper.getMainLooper()).postDelayed(this::execute, delayMillis);
        return true;
    }
}
