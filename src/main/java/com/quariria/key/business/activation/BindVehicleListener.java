/*
 * Receives the vehicle's reply to the bind-activate BLE request that writeBindActivateData sends.
 * Success passes the returned data to requestActAuth for cloud auth. Failure releases the VIN's
 * connection and fails activation with code 1026, the same code sent to analytics.
 */
package com.quariria.key.business.activation;

import com.quariria.key.business.registry.BusinessRegistry;
import com.quariria.key.components.dependence.analytics.tracker.AnalyticsTracker;
import com.quariria.key.exception.QuaririaException;

final class BindVehicleListener extends KeyDownloader.DownloadListener {
    private VehicleActivator activator;
    private String vin;

    BindVehicleListener(VehicleActivator activator, String vin) {
        this.activator = activator;
        this.vin = vin;
    }

    @Override
    public final void onBindVehicle(boolean success, String data) {
        AnalyticsTracker.getInstance().trackResult("001014013",
                this.vin,
                success ? "1" : "0",
                success ? "" : "1026",
                success ? "激活车辆第一步，绑定车辆第一条指令成功" : "激活车辆第一步，绑定车辆指令，车端执行失败");
        if (success) {
            VehicleActivator.requestActAuth(this.activator, this.vin, data);
            return;
        }
        BusinessRegistry.getConnectorMap().get(this.vin).releaseConnection(this.vin);
        this.activator.onActivateFailed(new QuaririaException(1026));
    }
}
