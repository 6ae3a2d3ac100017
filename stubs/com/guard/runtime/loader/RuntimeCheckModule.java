// Stand-in for the protection runtime's check module (com.guard.runtime, not served): the same check as the init
// module (com.loader.RuntimeCheckModule): a risk goes to the listener, or fails the call when there is none.
package com.guard.runtime.loader;

import android.content.Context;

import com.quariria.key.security.module.ModuleHandler;

public final class RuntimeCheckModule {
    public void O00000oO(Context context, ModuleHandler.Listener callback) {
        new com.loader.RuntimeCheckModule().O00000oO(context, callback);
    }
}
