package com.quariria.key.business.activation;

import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.registry.BusinessRegistry;
import com.quariria.key.components.dependence.analytics.tracker.AnalyticsTracker;
import com.quariria.key.exception.QuaririaException;

/**
 * Receives the vehicle's check of the cloud signature. Success moves on to the real-key download
 * with the returned data. Failure releases the connection and fails with 1026.
 */
final class VerifyVehicleListener extends KeyDownloader.DownloadListener {
    private VehicleActivator activator;
    private String vin;

    VerifyVehicleListener(VehicleActivator activator, String str) {
        this.activator = activator;
        this.vin = str;
    }

    @Override
    public final void onVerifyVehicle(boolean z, String str) {
        super.onVerifyVehicle(z, str);
        AnalyticsTracker.getInstance().trackResult("001014015",
                this.vin,
                z ? "1" : "0",
                z ? "" : "1026",
                z ? "激活车辆第二步，车辆验证认证数据成功" : "激活车辆第二步，车辆验证认证数据失败，车辆激活失败");
        if (z) {
            VehicleActivator.downloadRealKey(this.activator, this.vin, str);
            return;
        }
        ((VehicleConnector) BusinessRegistry.getConnectorMap().get(this.vin)).releaseConnection(this.vin);
        this.activator.onActivateFailed(new QuaririaException(1026));
    }
}
