/*
 * Holds the state for one calibration request: forceRequest, plus the data and type that
 * CalibrateDataTask fills in. It fetches a token first, then runs the task on a new thread with
 * that token.
 */
package com.quariria.key.business.calibrate.multi;

import androidx.annotation.NonNull;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.callback.QuaririaCallback;

public final class MultiCalibrateHelper2 {

    /**
     * Package-private so that CalibrateDataTask can read and write these fields directly.
     */
    int calibrateType;
    String calibrateData;
    boolean forceRequest = false;

    public final void calibrate(final QuaririaVehicleProperty property, boolean forceRequest, @NonNull final QuaririaCallback callback) {
        // Stored before the token fetch, because the task reads forceRequest to decide whether to
        // notify.
        this.forceRequest = forceRequest;
        VirtualCodeFetcher.fetchVirtualCode(property, new VirtualCodeFetcher.TokenCallback() {
            @Override
            public void onToken(final String token) {
                // A new thread is started per token. The token callback may fire on the caller's
                // thread or on the HTTP listener's thread, and the blocking fetches must not run
                // on either.
                new Thread(new CalibrateDataTask(MultiCalibrateHelper2.this, property, token, callback)).start();
            }
        });

    }

}
