package com.quariria.key.config.constants;

/** Descriptions of the SDK's error codes. */
public final class QuaririaErrorCode {
    private QuaririaErrorCode() {
    }

    public static String getErrorCodeDes(int code) {
        switch (code) {
            case 0: return "success";
            case 1010: return "SDK not initialised";
            case 1026: return "vehicle bind failed";
            case 1032: return "pairing failed";
            case 3000: return "invalid input";
            case 3001: return "busy";
            case 3002: return "timeout";
            case 3003: return "no data";
            case 4000: return "no network";
            case 4006: return "vehicle not connected or write failed";
            case 4009: return "connection failed";
            case 5007: return "command execution failed";
            case 5008: return "command refused by the vehicle";
            default: return "error " + code;
        }
    }
}
