package com.quariria.key.security.check;

/** Callbacks of the security module's entry points. */
public final class ModuleEntry {
    private ModuleEntry() {
    }

    public interface ScanCallback {
        void onResult(Object result);
    }

    public interface CheckListener {
        void onResult(int risk);
    }
}
