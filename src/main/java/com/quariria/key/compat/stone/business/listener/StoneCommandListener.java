/*
 * Gives every command-progress event an empty default, so a subclass overrides only what it needs.
 */
package com.quariria.key.compat.stone.business.listener;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.exception.QuaririaException;

import java.util.ArrayList;

/** Where CommandSender reports a command's progress; no-op defaults. */
public class StoneCommandListener {
    public void onSendSuccess(QuaririaVehicleCommandResponse response) {
    }

    public void onSendFail(QuaririaVehicleCommandResponse response, QuaririaException exception) {
    }

    public void onExecuting(QuaririaVehicleCommandResponse response) {
    }

    public void onExecuteSuccess(QuaririaVehicleCommandResponse response) {
    }

    /**
     * Passes success on to onExecuteSuccess and drops the warnings. A subclass that overrides only
     * onExecuteSuccess is still told about such commands.
     */
    public void onExecuteSuccessWithWarnings(QuaririaVehicleCommandResponse response, ArrayList<Integer> warnings) {
        onExecuteSuccess(response);
    }

    public void onExecuteFail(QuaririaVehicleCommandResponse response, QuaririaException exception) {
    }

    public void onReceiveCommandRawData(byte[] data, QuaririaException exception) {
    }

    /**
     * This overload is separate from the one without a VIN, so overriding one leaves the other
     * empty.
     */
    public void onReceiveCommandRawData(String vin, byte[] data, QuaririaException exception) {
    }

    /**
     * Both forms return false by default, and each form must be overridden on its own to return
     * true.
     */
    public boolean isEnableCommandRawDataReturn() {
        return false;
    }

    public boolean isEnableCommandRawDataReturn(String vin) {
        return false;
    }
}
