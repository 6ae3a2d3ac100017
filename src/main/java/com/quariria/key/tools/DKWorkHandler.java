package com.quariria.key.tools;

import android.os.Handler;
import android.os.HandlerThread;

/** Posts work to the SDK's one background thread. */
public final class DKWorkHandler extends Handler {
    private static DKWorkHandler instance;

    private DKWorkHandler(HandlerThread thread) {
        super(thread.getLooper());
    }

    public static synchronized DKWorkHandler getInstance() {
        if (instance == null) {
            HandlerThread thread = new HandlerThread("DKWorkHandler");
            thread.start();
            instance = new DKWorkHandler(thread);
        }
        return instance;
    }
}
