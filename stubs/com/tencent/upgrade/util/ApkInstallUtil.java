// Stand-in for the Shiply upgrade SDK (com.tencent.upgrade, not served): the members the app calls.
package com.tencent.upgrade.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class ApkInstallUtil {

    private ApkInstallUtil() {
    }

    /** Opens the system installer on the APK at [apkPath]; false when there is no such file or installer. */
    public static boolean installApk(Context context, String apkPath) {
        File apk = apkPath == null ? null : new File(apkPath);
        if (apk == null || !apk.isFile()) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) { // no installer, or file URIs refused (FileUriExposedException)
            LogUtil.e("ApkInstallUtil", "no installer for " + apkPath, e);
            return false;
        }
    }
}
