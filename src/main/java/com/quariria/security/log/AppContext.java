package com.quariria.security.log;

import android.content.Context;

import com.quariria.key.cache.ContextCache;

/** The application context EngineLog writes its log file under. */
public final class AppContext {
    public static final class Holder {
        public static final AppContext INSTANCE = new AppContext();
    }

    public static Context context() {
        return ContextCache.getContext();
    }
}
