/*
 * Keeps process-wide SDK state in one singleton. The application context sits in a static field,
 * readable through getContext without the instance. The init flags, base URL and extra-feature map
 * live on the instance. Because the flags and URL are volatile, a value written on one thread is
 * seen by reads on other threads without locking.
 */
package com.quariria.key.cache;

import android.content.Context;

import java.util.HashMap;

/** The SDK's run state: the app context, the init flags, the key server's address and the extra features. */
public final class ContextCache {
    private static final ContextCache instance = new ContextCache();

    private static volatile Context context;
    private volatile boolean initialized;
    private volatile boolean initializing;
    private volatile String baseUrl;
    private HashMap<String, Object> extraFeatureList;

    public static ContextCache getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public void setContext(Context appContext) {
        // Stores the application context rather than the one passed in, and accepts null, which
        // clears the stored context.
        context = appContext == null ? null : appContext.getApplicationContext();
    }

    public static void init(Context appContext) {
        // The argument must not be null, because getApplicationContext is called on it directly.
        context = appContext.getApplicationContext();
    }

    /** Keeps the context already set (the no-argument form of the callers). */
    public static void init() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitializing() {
        return initializing;
    }

    public void setInitializing(boolean initializing) {
        this.initializing = initializing;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public HashMap<String, Object> getExtraFeatureList() {
        return extraFeatureList;
    }

    public void setExtraFeatureList(HashMap<String, Object> extraFeatureList) {
        this.extraFeatureList = extraFeatureList;
    }
}
