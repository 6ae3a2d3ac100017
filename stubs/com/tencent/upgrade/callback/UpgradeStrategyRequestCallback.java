// Stand-in for the Shiply upgrade SDK (com.tencent.upgrade, not served): the members the app calls.
package com.tencent.upgrade.callback;

import com.tencent.upgrade.bean.UpgradeStrategy;

public interface UpgradeStrategyRequestCallback {
    void onReceiveStrategy(UpgradeStrategy strategy);

    void onFail(int failCode, String message);

    void onReceivedNoStrategy();
}
