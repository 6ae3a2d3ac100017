package com.quariria.key.config.constants;

import android.util.SparseArray;

/** The SDK's error codes and what they mean; an unknown code has no description (""). */
public final class QuaririaErrorCode {
    private static final SparseArray<String> descriptions = new SparseArray<>();

    static {
        descriptions.put(1000, "unsafe runtime environment or init failure");
        descriptions.put(1006, "secure element changed");
        descriptions.put(1010, "SDK not initialised");
        descriptions.put(1026, "vehicle bind failed");
        descriptions.put(1032, "pairing failed");
        descriptions.put(3000, "invalid input");
        descriptions.put(3001, "busy");
        descriptions.put(3002, "timeout");
        descriptions.put(3003, "no data");
        descriptions.put(4000, "no network");
        descriptions.put(4006, "vehicle not connected");
        descriptions.put(4009, "server refused the user");
        descriptions.put(5007, "command execution failed");
        descriptions.put(5008, "command refused by the vehicle");
        descriptions.put(6001, "OS version not supported");
        descriptions.put(9899, "secure element install failed");
        descriptions.put(9999, "no result");
    }

    private QuaririaErrorCode() {
    }

    public static String getErrorCodeDes(int code) {
        String description = descriptions.get(code);
        return description == null ? "" : description;
    }
}
