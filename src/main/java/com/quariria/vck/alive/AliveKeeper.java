package com.quariria.vck.alive;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the key SDK's settings for staying alive in the background: whether to, and the notification it shows. */
public class AliveKeeper {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("quariria_alive", Context.MODE_PRIVATE);
    }

    public static void setSupportKeepAlive(Context context, boolean support) {
        preferences(context).edit().putBoolean("support", support).apply();
    }

    public static void configAliveNotificationTitle(Context context, String title) {
        preferences(context).edit().putString("title", title).apply();
    }

    public static void configAliveNotificationId(Context context, int id) {
        preferences(context).edit().putInt("id", id).apply();
    }
}
