package com.quariria.key.util;

import android.content.Context;
import android.provider.Settings;

/** The device id sent to the key server when the app gives none: the Android id. */
public final class QuaririaDeviceUtils {
    private QuaririaDeviceUtils() {
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
