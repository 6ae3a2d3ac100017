package com.quariria.key.security.module;

/** The hidden security module's side as the SDK sees it: the listener a failed environment check reports to. */
public final class ModuleHandler {
    private ModuleHandler() {
    }

    public interface Listener {
        void onCheckFailed(int risk);
    }
}
