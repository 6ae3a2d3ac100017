package com.quariria.key.business.activation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-looper handler: message 2050 starts the bind step for the current activation's VIN. Other
 * message codes are ignored.
 */
final class VehicleActivator$9 extends Handler {
    private VehicleActivator activator;

    VehicleActivator$9(VehicleActivator vehicleActivator, Looper looper) {
        super(looper);
        this.activator = vehicleActivator;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 2050:
                VehicleActivator.writeBindActivateData(this.activator, VehicleActivator.getActivatingVin(this.activator));
                break;
        }
    }
}
