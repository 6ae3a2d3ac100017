// Stand-in for the protection runtime's check module (com.guard.runtime, not served): it reports a risk
// when a debugger is attached or an `su` binary is on the PATH, 0 otherwise.
package com.guard.runtime.loader;

import android.content.Context;
import android.os.Debug;

import com.quariria.key.session.bridge.ModuleBridge;

import java.io.File;

public final class RuntimeCheckModule {
    public static int risk() {
        if (Debug.isDebuggerConnected()) {
            return 1;
        }
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                if (new File(dir, "su").exists()) {
                    return 2;
                }
            }
        }
        return 0;
    }

    public void O00000oO(Context context, ModuleBridge.Callback callback) {
        int risk = risk();
        if (callback != null) {
            callback.onResult(risk);
        }
    }
}
