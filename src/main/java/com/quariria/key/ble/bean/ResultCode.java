/*
 * Maps the vehicle's numeric result values to short status labels.
 */
package com.quariria.key.ble.bean;

/** Names of the result bytes the vehicle answers with. */
public final class ResultCode {
    private ResultCode() {
    }

    public static final class VehicleCommandResult {
        private VehicleCommandResult() {
        }

        /**
         * Values 0 to 6 get a fixed label and anything else becomes "unknown" plus the number; a
         * result byte 0xff passed in widens to -1 and yields "unknown -1".
         */
        public static String getStatusStr(int result) {
            switch (result) {
                case 0: return "executed";
                case 1: return "executed (already in state)";
                case 2: return "refused";
                case 3: return "execution failed";
                case 4: return "received";
                case 5: return "executed with warnings";
                case 6: return "executing";
                default: return "unknown " + result;
            }
        }
    }
}
