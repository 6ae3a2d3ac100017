package com.quariria.key.business;

import android.os.Handler;
import android.os.Looper;

/** Runs its callback once, a short while after start() (on the main thread), unless cancelled. */
public final class RetryTimer {
    private static final long DELAY_MILLIS = 500L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable callback;

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void start() {
        handler.postDelayed(callback, DELAY_MILLIS);
    }

    public void cancel() {
        handler.removeCallbacks(callback);
    }
}
