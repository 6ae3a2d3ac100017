package com.quariria.key.business.activation;

import com.quariria.key.exception.QuaririaException;

/**
 * Maps the reported state to the callback: 0 when activated and 1 when not. When z is false the
 * check itself failed, and the exception goes to onError.
 */
final class EnabledStateListener extends KeyDownloader.DownloadListener {
    private VehicleActivator activator;

    EnabledStateListener(VehicleActivator vehicleActivator) {
        this.activator = vehicleActivator;
    }

    @Override
    public final void onEnabledState(boolean z, boolean z2, QuaririaException quaririaException) {
        if (z) {
            this.activator.callbackHolder.getEnabledStateCallback().onSuccess(!z2 ? 1 : 0);
        } else {
            this.activator.callbackHolder.getEnabledStateCallback().onError(quaririaException);
        }
    }
}
