/*
 * Checks for a connected active network through ConnectivityManager; a null context or a missing
 * service counts as offline.
 */
package com.nx.kv.commonutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

    /**
     * Whether an active network exists and is connected.
     */
    public static boolean hasNetwork(Context context) {
        // Same result as isConnected; it is kept as a second name for it.
        return isConnected(context);
    }

    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
