/*
 * Carries one command's answer back to its caller. init copies the vehicle, code and tag from the
 * command that was sent and returns this, so it can be chained. The vehicle's result and reason
 * bytes are then filled in through the setters.
 */
package com.quariria.key.business.bean;

/** The vehicle's answer to a command: result and reason bytes as the vehicle sends them. */
public class QuaririaVehicleCommandResponse {
    private String vin;
    private int commandCode;
    private byte commandTag;
    /**
     * The result and reason bytes stay 0 until their setters run. A response that was only init-ed
     * therefore looks the same as one whose bytes were both 0.
     */
    private byte result;
    private byte reason;

    public QuaririaVehicleCommandResponse init(QuaririaVehicleCommand command) {
        vin = command.getVin();
        commandCode = command.getCommandCode();
        commandTag = command.getCommandTag();
        return this;
    }

    public String getVin() {
        return vin;
    }

    public int getCommandCode() {
        return commandCode;
    }

    public byte getCommandTag() {
        return commandTag;
    }

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public byte getReason() {
        return reason;
    }

    public void setReason(byte reason) {
        this.reason = reason;
    }
}
