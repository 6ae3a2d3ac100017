// Stand-in for the protection runtime's check module (com.guard.runtime, not served): it reports a risk
// as the init module does (com.loader.RuntimeCheckModule), 0 otherwise.
package com.guard.runtime.loader;

import android.content.Context;

import com.quariria.key.security.module.ModuleHandler;

public final class RuntimeCheckModule {
    /** The same check as the init module's (com.loader.RuntimeCheckModule). */
    public static int risk() {
        return new com.loader.RuntimeCheckModule().O00000Oo(null);
    }

    public void O00000oO(Context context, ModuleHandler.Listener callback) {
        int risk = risk();
        if (callback != null) {
            callback.onCheckFailed(risk);
        }
    }
}
