package com.nx.kv.baselibrary;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The base of the app's Application: keeps the application context for code that has no other
 * way to reach it, and the experience (demo) mode flag.
 */
public class BaseApplication extends Application {
    public static Context context;
    /** Experience mode: screens read demo data from assets instead of the backend. */
    public static boolean experienceMode = false;
    private static BaseApplication baseApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        baseApplication = this;
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static BaseApplication getBaseApplication() {
        return baseApplication;
    }

    /** The installed version name, "" when the package cannot be read. */
    public String getAppVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
