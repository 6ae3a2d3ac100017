/*
 * Runs the bind step on the looper passed in, which VehicleActivator sets to the main looper.
 * Message 2050, posted by connectCallback after a successful connect, starts writeBindActivateData
 * for the activating VIN, and other message codes are ignored.
 */
package com.quariria.key.business.activation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class BindStepHandler extends Handler {
    private VehicleActivator activator;

    BindStepHandler(VehicleActivator vehicleActivator, Looper looper) {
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
