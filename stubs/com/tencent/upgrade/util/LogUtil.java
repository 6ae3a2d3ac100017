// Stand-in for the Shiply upgrade SDK (com.tencent.upgrade, not served): the members the app calls.
// Logs through the app's custom logger (UpgradeConfig.customLogger) when it gave one.
package com.tencent.upgrade.util;

import android.util.Log;

import com.tencent.upgrade.callback.Logger;
import com.tencent.upgrade.core.UpgradeManager;

public final class LogUtil {

    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        Logger logger = UpgradeManager.getInstance().getLogger();
        if (logger != null) logger.i(tag, msg); else Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger logger = UpgradeManager.getInstance().getLogger();
        if (logger != null) logger.w(tag, msg); else Log.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Logger logger = UpgradeManager.getInstance().getLogger();
        if (logger != null) logger.e(tag, msg, throwable); else Log.e(tag, msg, throwable);
    }
}
