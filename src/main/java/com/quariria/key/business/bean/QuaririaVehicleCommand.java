package com.quariria.key.business.bean;

import com.quariria.key.config.vehiclecommand.CommandTool;

/** A command to the vehicle over Bluetooth; the tag tells the responses of two equal commands apart. */
public class QuaririaVehicleCommand {
    private static byte nextTag;

    private String vin;
    private int commandCode;
    private byte commandTag;
    private byte[] value;
    private int timeout = 10;

    public String getVin() {
        return vin;
    }

    public int getCommandCode() {
        return commandCode;
    }

    public byte getCommandTag() {
        return commandTag;
    }

    /** The payload set, else the vehicle command of the code (CommandTool). */
    public byte[] getValue() {
        return value != null ? value : CommandTool.getCommandValue(commandCode);
    }

    /** Seconds to wait for the vehicle's answer. */
    public int getTimeout() {
        return timeout;
    }

    /** A VIN and a code the vehicle knows (an unsupported code is refused before it is sent). */
    public boolean isValid() {
        return vin != null && !vin.isEmpty() && getValue().length > 0;
    }

    public static class Builder {
        private final QuaririaVehicleCommand command = new QuaririaVehicleCommand();

        public Builder setVin(String vin) {
            command.vin = vin;
            return this;
        }

        public Builder initWithCode(int commandCode) {
            command.commandCode = commandCode;
            return this;
        }

        public QuaririaVehicleCommand create() {
            synchronized (QuaririaVehicleCommand.class) {
                command.commandTag = ++nextTag;
            }
            return command;
        }
    }
}
