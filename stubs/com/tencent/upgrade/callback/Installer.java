// Stand-in for the Shiply upgrade SDK (com.tencent.upgrade, not served): the members the app calls.
package com.tencent.upgrade.callback;

/** Installs a downloaded APK. */
public interface Installer {
    void installApk(String apkPath, String extraInfo, InstallCallback installCallback);

    interface InstallCallback {
        void onGetInstallResult(boolean result);
    }
}
