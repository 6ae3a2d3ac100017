package com.quariria.key.tools;

import android.os.Handler;
import android.os.Looper;

/** Posts work to the main thread. */
public final class MainHandler extends Handler {
    private static final MainHandler instance = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return instance;
    }
}
