/*
 * Receives KeyDownloader's download result and picks the activator's next call. Success goes to
 * the activator's callback; failure goes to onActivateFailed with the download's exception. In
 * both cases the step is tracked and the VIN's connection is released first.
 */
package com.quariria.key.business.activation;

import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.registry.BusinessRegistry;
import com.quariria.key.components.dependence.analytics.tracker.AnalyticsTracker;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;

/**
 * Ends a key download. It records 001014003 and always releases the VIN's connection before
 * reporting success or the error.
 */
final class KeyDownloadListener extends KeyDownloader.DownloadListener {
    private VehicleActivator activator;
    private String vin;

    KeyDownloadListener(VehicleActivator activator, String vin) {
        this.activator = activator;
        this.vin = vin;
    }

    @Override
    public final void onKeyDownloaded(boolean success, QuaririaException quaririaException) {
        // On failure the exception must not be null, since its code and message are read here.
        AnalyticsTracker.getInstance().trackResult(
                "001014003",
                this.vin,
                success ? "1" : "0",
                success ? "" : String.valueOf(quaririaException.getErrorCode()),
                success ? "下载真实钥匙成功，车辆激活成功了～" : quaririaException.getErrorMsg());
        if (success) {
            LogUtils.d("VehicleActivator", "车辆激活成功了~");
            // Released before the caller hears of success, so the caller already sees the link
            // down.
            BusinessRegistry.getConnectorMap().get(this.vin).releaseConnection(this.vin);
            this.activator.callback.onSuccess();
            // In legacy mode it reconnects with a VIN-only property after the caller has already
            // been told of success.
            if (SDKConfigManager.isLegacyVersion()) {
                VehicleConnector connector = BusinessRegistry.getConnectorMap().get(this.vin);
                // No callback is given, so the result of this reconnection goes to the app's
                // connect listener.
                connector.connectVehicle(new QuaririaVehicleProperty().setVin(this.vin));
                return;
            }
            return;
        }
        BusinessRegistry.getConnectorMap().get(this.vin).releaseConnection(this.vin);
        this.activator.onActivateFailed(quaririaException);
    }
}
