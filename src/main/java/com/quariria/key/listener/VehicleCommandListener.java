package com.quariria.key.listener;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.exception.QuaririaException;

/** The stages of a vehicle command; every method does nothing unless overridden. */
public class VehicleCommandListener {
    public void onSendSuccess(QuaririaVehicleCommandResponse response) {
    }

    public void onSendFail(QuaririaVehicleCommandResponse response, QuaririaException e) {
    }

    public void onExecuting(QuaririaVehicleCommandResponse response) {
    }

    public void onExecuteSuccess(QuaririaVehicleCommandResponse response) {
    }

    public void onExecuteFail(QuaririaVehicleCommandResponse response, QuaririaException e) {
    }

    public void onReceiveCommandRawData(byte[] data, QuaririaException e) {
    }

    public boolean isEnableCommandRawDataReturn() {
        return false;
    }
}
