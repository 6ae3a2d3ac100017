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

    KeyDownloadListener(VehicleActivator activator, String str) {
        this.activator = activator;
        this.vin = str;
    }

    @Override
    public final void onKeyDownloaded(boolean z, QuaririaException quaririaException) {
        AnalyticsTracker.getInstance().trackResult(
                "001014003",
                this.vin,
                z ? "1" : "0",
                z ? "" : String.valueOf(quaririaException.getErrorCode()),
                z ? "下载真实钥匙成功，车辆激活成功了～" : quaririaException.getErrorMsg());
        if (z) {
            LogUtils.d("VehicleActivator", "车辆激活成功了~");
            ((VehicleConnector) BusinessRegistry.getConnectorMap().get(this.vin)).releaseConnection(this.vin);
            this.activator.callback.onSuccess();
            // In legacy mode it reconnects with a VIN-only property after the caller has already
            // been told of success.
            if (SDKConfigManager.isLegacyVersion()) {
                VehicleConnector connector = (VehicleConnector) BusinessRegistry.getConnectorMap().get(this.vin);
                connector.connectVehicle(new QuaririaVehicleProperty().setVin(this.vin));
                return;
            }
            return;
        }
        ((VehicleConnector) BusinessRegistry.getConnectorMap().get(this.vin)).releaseConnection(this.vin);
        this.activator.onActivateFailed(quaririaException);
    }
}
