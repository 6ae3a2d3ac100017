package com.quariria.key.config.log;

import android.util.Log;

/** Receives the SDK's log lines once logging is enabled; by default they go to logcat. */
public class QuaririaLogListener {
    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    public void i(String tag, String message) {
        Log.i(tag, message);
    }

    public void v(String tag, String message) {
        Log.v(tag, message);
    }

    public void e(String tag, String message) {
        Log.e(tag, message);
    }
}
