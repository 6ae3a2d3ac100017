// Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure). The served
// com.umeng.umsdk:common 9.8.9 is not used: its init starts background reporting to Umeng's servers
// over HTTP (com.umeng.commonsdk.statistics), which needs the network. Only logs what the app sets.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;

    private UMConfigure() {
    }

    public static void preInit(Context context, String key, String channelName) {
        if (logEnabled) Log.i("UMConfigure", "preInit " + key + "/" + channelName);
    }

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        if (logEnabled) Log.i("UMConfigure", "init " + key + "/" + channelName + ", device " + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
