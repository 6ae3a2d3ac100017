package com.quariria.key.tools;

import android.os.Handler;
import android.os.Looper;

/** The SDK's shared main-thread handler. */
public final class MainHandler extends Handler {
    private static final MainHandler INSTANCE = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return INSTANCE;
    }
}
