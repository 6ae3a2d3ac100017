/*
 * Continues activation after the key check that connectForActivate runs for BLE name types 2 and 4
 * when no BLE id is set. On success it connects with the connector registered for the VIN and the
 * activator's connectCallback. On error it ends activation through onActivateFailed.
 */
package com.quariria.key.business.activation;

import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.registry.BusinessRegistry;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class ActivationKeyCheckCallback implements QuaririaCallback {
    private VehicleActivator activator;

    ActivationKeyCheckCallback(VehicleActivator activator) {
        this.activator = activator;
    }

    @Override
    public final void onSuccess() {
        LogUtils.d("VehicleActivator", "connectForActivate(): " + this.activator.vehicleProperty.getDescription());
        String vin = this.activator.vehicleProperty.getVin();
        VehicleConnector vehicleConnector = BusinessRegistry.getConnectorMap().get(vin);
        // The returned int is only logged. The real outcome arrives through connectCallback, which
        // schedules the bind step or finishes a policy-2 activation.
        int result = vehicleConnector.connectVehicleWithCallback(this.activator.vehicleProperty, this.activator.connectCallback);
        LogUtils.d("VehicleActivator", String.valueOf(result));
    }

    @Override
    public final void onError(QuaririaException quaririaException) {
        this.activator.onActivateFailed(quaririaException);
    }
}
