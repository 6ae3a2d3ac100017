/*
 * Handles the step after the vehicle's bind data has been sent to the cloud.
 * VehicleActivator.requestActAuth creates it with the activator and VIN, and
 * ActAuthResponseListener delivers the cloud result to onActivateAuth. It records the outcome in
 * analytics. It then either starts the bind-verify BLE send or ends the activation through the
 * activator's failure path.
 */
package com.quariria.key.business.activation;

import android.text.TextUtils;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.components.dependence.bluetooth.ble.BleManager;
import com.quariria.key.ble.bean.send.BleBindVerifyRequest;
import com.quariria.key.ble.receive.BleRequestSender;
import com.quariria.key.business.registry.BusinessRegistry;
import com.quariria.key.components.dependence.analytics.tracker.AnalyticsTracker;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.connection.BleConnectionPool;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.request.BleRequestRegistry;

/**
 * Receives the cloud auth result. On success it sends the returned signature and the VIN to the
 * vehicle as a bind-verify request, and VerifyVehicleListener handles the reply. On failure it
 * releases the connection and reports the server error, which onActivateFailed maps from 102 to
 * 4009.
 */
final class ActivateAuthListener extends KeyDownloader.DownloadListener {
    /**
     * Kept so that the failure path and the next listener, VerifyVehicleListener, report to the
     * same activator that started this activation.
     */
    private VehicleActivator activator;
    private String vin;

    ActivateAuthListener(VehicleActivator activator, String vin) {
        this.activator = activator;
        this.vin = vin;
    }

    @Override
    public final void onActivateAuth(boolean success, String signature, QuaririaException quaririaException) {
        // On failure the code and message are read from quaririaException, so it must be non-null
        // whenever success is false. On success it is not read and may be null.
        AnalyticsTracker.getInstance().trackResult("001014014",
                this.vin,
                success ? "1" : "0",
                success ? "" : String.valueOf(quaririaException.getErrorCode()),
                success ? "激活车辆第一步，服务端验证绑定车辆数据成功" : quaririaException.getErrorMsg());
        if (success) {
            LogUtils.d("VehicleActivator", "获取激活认证数据成功_" + signature);
            VerifyVehicleListener listener = new VerifyVehicleListener(this.activator, this.vin);
            BleBindVerifyRequest request = new BleBindVerifyRequest();
            request.setSignature(signature);
            request.setVin(this.vin);
            // Precondition: a sender must be registered for this VIN in BleRequestRegistry.
            // Otherwise the send call below throws NullPointerException.
            BleRequestSender sender = BleRequestRegistry.getSenderMap().get(this.vin);
            BleConnectionPool connectionPool = BleManager.getConnectionPool();
            // Connection info comes from the pooled connection for the VIN, so that entry must be
            // a BleBizConnector for the cast to succeed.
            sender.send(TextUtils.isEmpty(this.vin) ? null : ((BleBizConnector) connectionPool.get(this.vin)).getConnectInfo(),
                    request, new BindVerifyWriteCallback(listener), new BindVerifyResponseCallback(listener));
            // Returning here keeps the success path away from the connection release below.
            return;
        }
        // The connection opened for activation is released before the failure is reported.
        // onActivateFailed then goes through the activator's internal callback, which clears the
        // activating flag.
        BusinessRegistry.getConnectorMap().get(this.vin).releaseConnection(this.vin);
        this.activator.onActivateFailed(quaririaException);
    }
}
