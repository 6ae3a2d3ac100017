/*
 * Runs on the main handler once after an upload. It first records that the VIN has been notified,
 * so later passes skip the prompt, and then raises the calibrate request both globally and for the
 * VIN.
 */
package com.quariria.key.business.calibrate.multi;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.delegate.ConnectGlobalDelegate;

final class NotifyCalibrateTask implements Runnable {

    private MultiCalibrateHelper2 helper;
    private String vin;

    NotifyCalibrateTask(@NonNull MultiCalibrateHelper2 helper, @NonNull String vin) {
        this.helper = helper;
        this.vin = vin;
    }

    @Override
    public void run() {
        // Marked before the listener runs, so the flag is set even if a listener call throws.
        BleCalibrateCache.getInstance().setHasNotifyCalibrate(InitBusiness.getContext(), vin);
        ConnectGlobalDelegate.getInstance().getListener().onCalibrateRequest();
        ConnectGlobalDelegate.getInstance().getListener().onCalibrateRequest(vin);
    }
}
