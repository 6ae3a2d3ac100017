/*
 * Receives the vehicle's reply to the bind-verify request that ActivateAuthListener sends, the
 * last BLE exchange of activation. Success passes the returned data to downloadRealKey. Failure
 * releases the VIN's connection and fails activation with code 1026, which is also logged to
 * analytics.
 */
package com.quariria.key.business.activation;

import com.quariria.key.business.registry.BusinessRegistry;
import com.quariria.key.components.dependence.analytics.tracker.AnalyticsTracker;
import com.quariria.key.exception.QuaririaException;

final class VerifyVehicleListener extends KeyDownloader.DownloadListener {
    private VehicleActivator activator;
    private String vin;

    VerifyVehicleListener(VehicleActivator activator, String vin) {
        this.activator = activator;
        this.vin = vin;
    }

    @Override
    public final void onVerifyVehicle(boolean success, String data) {
        // The base listener's handling runs first, before analytics and the branch below.
        super.onVerifyVehicle(success, data);
        AnalyticsTracker.getInstance().trackResult("001014015",
                this.vin,
                success ? "1" : "0",
                success ? "" : "1026",
                success ? "激活车辆第二步，车辆验证认证数据成功" : "激活车辆第二步，车辆验证认证数据失败，车辆激活失败");
        if (success) {
            VehicleActivator.downloadRealKey(this.activator, this.vin, data);
            return;
        }
        BusinessRegistry.getConnectorMap().get(this.vin).releaseConnection(this.vin);
        this.activator.onActivateFailed(new QuaririaException(1026));
    }
}
