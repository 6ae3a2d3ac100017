/*
 * Reads the app's own PackageInfo through the application context from BaseApplication. It returns
 * "" or 0 instead of failing when that context is missing or the package is not found.
 */
package com.nx.kv.commonutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nx.kv.baselibrary.BaseApplication;

/**
 * The installed app's version name and code.
 */
public class AppVersionInfoUtil {

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Null when there is no application context yet or the package lookup fails; both getters turn
     * null into defaults.
     */
    private static PackageInfo packageInfo() {
        Context context = BaseApplication.getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
