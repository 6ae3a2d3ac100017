package com.quariria.key.session.bridge;

/** What a runtime-resolved module reports back. */
public final class ModuleBridge {
    private ModuleBridge() {
    }

    public interface Callback {
        /** A risk the module found (0 = none). */
        void onResult(int risk);
    }
}
