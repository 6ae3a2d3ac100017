// Stand-in for the key SDK's wrapper of the Xiaomi phone maker's background-run SDK (not served): SdkInitProvider
// starts it on that maker's phones; here it only logs that the maker's SDK is not in this build.
package com.quariria.key.alive.third.xiaomi;

import com.quariria.key.components.implementation.log.LogUtils;

public final class XiaomiWrapper {
    private static final XiaomiWrapper instance = new XiaomiWrapper();

    public static XiaomiWrapper getInstance() {
        return instance;
    }

    public void initXiaomiSdk() {
        LogUtils.i(XiaomiWrapper.class, "xiaomi background-run SDK not in this build");
    }
}
