// Stand-in for the Shiply upgrade SDK (com.tencent.upgrade, not served): the members the app calls.
// The "server" is the system properties: checkUpgrade() reports a release only while
// stub.upgrade.version holds one (its version name; stub.upgrade.versionCode may add its version
// code), and reports no strategy otherwise. startDownload() fetches the release's APK from
// stub.upgrade.url with the app's FallbackDownLoader, then hands it to the installer.
package com.tencent.upgrade.core;

import android.content.Context;
import android.os.Environment;

import com.tencent.upgrade.bean.UpgradeConfig;
import com.tencent.upgrade.bean.UpgradeStrategy;
import com.tencent.upgrade.callback.DownloadListener;
import com.tencent.upgrade.callback.Installer;
import com.tencent.upgrade.callback.Logger;
import com.tencent.upgrade.callback.UpgradeStrategyRequestCallback;
import com.tencent.upgrade.download.FallbackDownLoader;
import com.tencent.upgrade.thread.ThreadManager;
import com.tencent.upgrade.util.ApkInstallUtil;
import com.tencent.upgrade.util.LogUtil;

import java.io.File;
import java.util.Map;

public final class UpgradeManager {

    public static final String VERSION_SETTING = "stub.upgrade.version";
    public static final String VERSION_CODE_SETTING = "stub.upgrade.versionCode";
    public static final String URL_SETTING = "stub.upgrade.url";
    private static final String TAG = "UpgradeManager";
    private static final UpgradeManager INSTANCE = new UpgradeManager();

    private volatile Context context;
    private volatile UpgradeConfig config;
    private volatile UpgradeStrategy cachedStrategy;
    private FallbackDownLoader downLoader;

    private UpgradeManager() {
    }

    public static UpgradeManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, UpgradeConfig config) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
    }

    public boolean hasInitialedOrNot() {
        return config != null;
    }

    public Context getContext() {
        return context;
    }

    public Logger getLogger() {
        UpgradeConfig current = config;
        return current == null ? null : current.getCustomLogger();
    }

    public boolean isAllowDownloadOverMobile() {
        UpgradeConfig current = config;
        return current == null || current.isAllowDownloadOverMobile();
    }

    /** The strategy of the last check, null when it found none. */
    public UpgradeStrategy getCachedStrategy() {
        return cachedStrategy;
    }

    public void checkUpgrade(final boolean isManual, Map<String, String> extraParams,
                             final UpgradeStrategyRequestCallback callback) {
        if (!hasInitialedOrNot()) {
            if (callback != null) callback.onFail(-1, "upgrade sdk not initialised");
            return;
        }
        ThreadManager.getInstance().executeNetworkTask(new Runnable() {
            @Override
            public void run() {
                UpgradeStrategy strategy;
                try {
                    strategy = strategyFromServer();
                } catch (NumberFormatException e) {
                    LogUtil.e(TAG, "bad " + VERSION_CODE_SETTING, e);
                    if (callback != null) callback.onFail(-2, "bad " + VERSION_CODE_SETTING + ": " + e.getMessage());
                    return;
                }
                cachedStrategy = strategy;
                LogUtil.i(TAG, "check upgrade, manual = " + isManual + ", strategy = " + strategy);
                if (callback == null) return;
                if (strategy == null) {
                    callback.onReceivedNoStrategy();
                } else {
                    callback.onReceiveStrategy(strategy);
                }
            }
        });
    }

    /**
     * Unlike the real SDK, which asks the Shiply server for the strategy, this stub builds it only
     * from system properties: the build number is always 0, there are no server texts, and
     * popTimes and popInterval stay 0, so prompts are not limited.
     */
    private static UpgradeStrategy strategyFromServer() {
        String versionName = System.getProperty(VERSION_SETTING);
        if (versionName == null || versionName.trim().isEmpty()) return null;
        String code = System.getProperty(VERSION_CODE_SETTING);
        long versionCode = code == null || code.trim().isEmpty() ? 0 : Long.parseLong(code.trim());
        return new UpgradeStrategy(versionName.trim(), versionCode, 0, System.getProperty(URL_SETTING));
    }

    /** Downloads the APK of the cached strategy and installs it. */
    public synchronized void startDownload() {
        final UpgradeStrategy strategy = cachedStrategy;
        if (context == null || strategy == null) {
            LogUtil.w(TAG, "startDownload: no strategy");
            return;
        }
        String url = strategy.getApkUrl();
        if (url == null || url.isEmpty()) {
            LogUtil.w(TAG, "startDownload: the strategy has no APK (" + URL_SETTING + " is not set)");
            return;
        }
        if (downLoader == null) downLoader = new FallbackDownLoader(context);
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder == null) folder = new File(context.getFilesDir(), "upgrade");
        String apkName = "upgrade_" + strategy.getVersionName() + ".apk";
        downLoader.download(url, 0, new File(folder, apkName).getAbsolutePath(), apkName, new DownloadListener() {
            @Override
            public void onProcessUpdate(float progress) {
                LogUtil.i(TAG, "download " + (int) (progress * 100) + "%");
            }

            @Override
            public void onDownloadFinish(String path) {
                install(path);
            }

            @Override
            public void onFail(Exception error) {
                LogUtil.e(TAG, "download failed", error);
            }
        });
    }

    private void install(final String path) {
        Installer installer = config.getCustomInstaller();
        if (installer == null) {
            LogUtil.i(TAG, "install " + path + ": " + ApkInstallUtil.installApk(context, path));
            return;
        }
        installer.installApk(path, null, new Installer.InstallCallback() {
            @Override
            public void onGetInstallResult(boolean result) {
                LogUtil.i(TAG, "install " + path + ": " + result);
            }
        });
    }
}
