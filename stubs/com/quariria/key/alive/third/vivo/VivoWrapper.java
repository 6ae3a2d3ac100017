// Stand-in for the key SDK's wrapper of the Vivo phone maker's background-run SDK (not served): SdkInitProvider
// starts it on that maker's phones; here it only logs that the maker's SDK is not in this build.
package com.quariria.key.alive.third.vivo;

import com.quariria.key.components.implementation.log.LogUtils;

public final class VivoWrapper {
    private static final VivoWrapper instance = new VivoWrapper();

    public static VivoWrapper getInstance() {
        return instance;
    }

    public void initVivoSdk() {
        LogUtils.i(VivoWrapper.class, "vivo background-run SDK not in this build");
    }
}
