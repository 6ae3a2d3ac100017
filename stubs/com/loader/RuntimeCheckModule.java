// Stand-in for the protection runtime's hidden runtime-check module (resolved by ResourceLoader from the triple
// 32359/33/1518): reports a risk when a debugger is attached (1) or the device has an su binary in Android's system directories (5), else 0.
package com.loader;

import android.content.Context;
import android.os.Debug;

import com.quariria.key.security.module.ModuleHandler;

import java.io.File;

public final class RuntimeCheckModule {
    /** Where a rooted Android device keeps its su binary. */
    private static final String[] ROOT_DIRS = {"/system/bin", "/system/xbin", "/system/sbin", "/sbin", "/su/bin"};

    public RuntimeCheckModule() {
    }

    /** The runtime check init runs: 0 = no risk found. */
    public int O00000Oo(Context context) {
        if (Debug.isDebuggerConnected()) {
            return 1;
        }
        for (String dir : ROOT_DIRS) {
            if (new File(dir, "su").exists()) {
                return 5;
            }
        }
        return 0;
    }

    /** The check run before key work: a risk goes to the listener, or is thrown when there is none. */
    public void O00000oO(Context context, ModuleHandler.Listener listener) {
        int risk = O00000Oo(context);
        if (risk == 0) {
            return;
        }
        if (listener == null) {
            throw new RuntimeException("unsafe runtime environment, risk " + risk);
        }
        listener.onCheckFailed(risk);
    }
}
