package com.quariria.key.business.activation;

import com.quariria.key.exception.QuaririaException;

/**
 * Maps the reported state to the callback: 0 when activated and 1 when not. When checked is false the
 * check itself failed, and the exception goes to onError.
 */
final class EnabledStateListener extends KeyDownloader.DownloadListener {
    private VehicleActivator activator;

    EnabledStateListener(VehicleActivator vehicleActivator) {
        this.activator = vehicleActivator;
    }

    @Override
    public final void onEnabledState(boolean checked, boolean enabled, QuaririaException quaririaException) {
        if (checked) {
            this.activator.callbackHolder.getEnabledStateCallback().onSuccess(!enabled ? 1 : 0);
        } else {
            this.activator.callbackHolder.getEnabledStateCallback().onError(quaririaException);
        }
    }
}
