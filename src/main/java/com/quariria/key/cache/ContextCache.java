package com.quariria.key.cache;

import android.content.Context;

/** The application context the SDK runs with (set at init). */
public final class ContextCache {
    private static final ContextCache INSTANCE = new ContextCache();
    private static Context context;

    public static ContextCache getInstance() {
        return INSTANCE;
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** Keeps the context already set (the no-argument form of the callers). */
    public static void init() {
    }

    public static Context getContext() {
        return context;
    }
}
