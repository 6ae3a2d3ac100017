// Stand-in for the Shiply upgrade SDK (com.tencent.upgrade, not served): the members the app calls.
package com.tencent.upgrade.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.upgrade.core.UpgradeManager;

public final class NetworkTypeUtil {

    private NetworkTypeUtil() {
    }

    /** "wifi", "mobile", "other" or "none". */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) return "none";
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    public static boolean isConnectWifi() {
        return "wifi".equals(getNetworkType());
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork() {
        Context context = UpgradeManager.getInstance().getContext();
        if (context == null) return null;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
