package com.quariria.key.config.vehiclecommand;

/**
 * The app's command codes (QuaririaVehicleCommand.initWithCode) and what goes to the vehicle:
 * 1 lock 11100, 2 unlock 11101, 3 trunk 11103, 4 flash 11102, 5 window open 11104, 6 window close 11105.
 */
public final class CommandTool {
    private static final int[] VEHICLE_COMMANDS = {11100, 11101, 11103, 11102, 11104, 11105};

    private CommandTool() {
    }

    /** The vehicle command id of an app code, 0 for an unknown code. */
    public static int getVehicleCommand(int commandCode) {
        return commandCode >= 1 && commandCode <= VEHICLE_COMMANDS.length ? VEHICLE_COMMANDS[commandCode - 1] : 0;
    }

    /** The two bytes (high first) sent to the vehicle; empty for an unknown code. */
    public static byte[] getCommandValue(int commandCode) {
        int command = getVehicleCommand(commandCode);
        return command == 0 ? new byte[0] : new byte[]{(byte) (command >> 8), (byte) command};
    }

    /** The analytics event of a command, "" for an unknown code. */
    public static String getEventId(int commandCode) {
        int command = getVehicleCommand(commandCode);
        return command == 0 ? "" : "00300" + command;
    }
}
