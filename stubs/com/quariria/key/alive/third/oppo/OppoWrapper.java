// Stand-in for the key SDK's wrapper of the Oppo phone maker's background-run SDK (not served): SdkInitProvider
// starts it on that maker's phones; here it only logs that the maker's SDK is not in this build.
package com.quariria.key.alive.third.oppo;

import com.quariria.key.components.implementation.log.LogUtils;

public final class OppoWrapper {
    private static final OppoWrapper instance = new OppoWrapper();

    public static OppoWrapper getInstance() {
        return instance;
    }

    public void initOppoSdk() {
        LogUtils.i(OppoWrapper.class, "oppo background-run SDK not in this build");
    }
}
