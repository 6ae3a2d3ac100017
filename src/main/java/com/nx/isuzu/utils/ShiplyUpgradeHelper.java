/*
 * Wraps the upgrade SDK's UpgradeManager. init configures it, and a one-time launch check fetches
 * a strategy. A newer strategy that passes the remind-type and pop-frequency filters is parked in
 * sPendingLaunchStrategy. An activity-lifecycle listener records the resumed activity, so the
 * parked strategy is shown as a dialog only on a live, attached MainTabActivity, and showing is
 * retried on each later resume until it succeeds. User-triggered checks and downloads go straight
 * to the SDK, with the check's results re-posted to the main thread. init must run first, or the
 * methods that reach UpgradeManager return early, or give null or false.
 */
package com.nx.isuzu.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nx.isuzu.IApplication;
import com.nx.isuzu.activity.MainTabActivity;
import com.nx.isuzu.widget.UpgradePromptDialog;
import com.nx.kv.commonutils.AppVersionInfoUtil;
import com.tencent.upgrade.bean.UpgradeConfig;
import com.tencent.upgrade.bean.UpgradeStrategy;
import com.tencent.upgrade.callback.Installer;
import com.tencent.upgrade.callback.Logger;
import com.tencent.upgrade.callback.UpgradeStrategyRequestCallback;
import com.tencent.upgrade.core.PopFrequencyLimiter;
import com.tencent.upgrade.core.UpgradeManager;
import com.tencent.upgrade.util.ApkInstallUtil;

import java.lang.ref.WeakReference;

public final class ShiplyUpgradeHelper {

    private static final String TAG = "ShiplyUpgrade";
    /**
     * Main-thread handler; SDK results and deferred dialog steps are posted through it, so the
     * static fields below are touched on the same thread as the lifecycle callbacks.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Strategy waiting for a suitable activity; set only after filtering in
     * showLaunchUpgradeDialog and cleared only after the dialog is shown without throwing.
     */
    private static UpgradeStrategy sPendingLaunchStrategy;
    /**
     * Held weakly so tracking never keeps a finished activity alive; cleared when that same
     * activity pauses or is destroyed.
     */
    private static WeakReference<Activity> sResumedActivity = new WeakReference<>(null);
    /**
     * Set before the launch request is sent and never reset, so the launch check runs at most once
     * per process, even if it fails.
     */
    private static boolean sLaunchCheckRequested;
    /**
     * Prevents a second lifecycle listener from being registered when init runs again.
     */
    private static boolean sTrackingResumedActivity;

    private ShiplyUpgradeHelper() {
    }

    /**
     * Builds the SDK config, initialises UpgradeManager, then starts activity tracking; calling it
     * again re-runs UpgradeManager.init but adds no second listener.
     */
    public static void init() {
        final Context context = IApplication.getContext();
        String appId = "YOUR_SHIPLY_APP_ID";
        String appKey = "YOUR_SHIPLY_APP_KEY";
        // With an empty id or key, the method returns before UpgradeManager.init and before
        // activity tracking starts.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Log.w(TAG, "skip init: missing appId/appKey for current build type");
            return;
        }
        // Falls back to an empty user id when the user info, its data or its id is missing.
        String userId = "";
        if (DataManager.INSTANCE.getUserInfoBean() != null && DataManager.INSTANCE.getUserInfoBean().getData() != null
                && DataManager.INSTANCE.getUserInfoBean().getData().getId() != null) {
            userId = DataManager.INSTANCE.getUserInfoBean().getData().getId();
        }
        UpgradeConfig config = new UpgradeConfig.Builder()
                .appId(appId)
                .appKey(appKey)
                .userId(userId)
                .devModel(Build.MODEL)
                .devManufacturer(Build.MANUFACTURER)
                .systemVersion(String.valueOf(Build.VERSION.SDK_INT))
                .isDebugPackage(false)
                .allow32BitApkOn64BitDevice(true)
                .monitorLifecycle(true)
                .customInstaller(new Installer() {
                    @Override
                    public void installApk(String apkPath, String extraInfo, InstallCallback installCallback) {
                        // Installs through ApkInstallUtil with the captured context and reports
                        // its boolean result to the SDK when it supplied a callback.
                        boolean result = ApkInstallUtil.installApk(context, apkPath);
                        if (installCallback != null) {
                            installCallback.onGetInstallResult(result);
                        }
                    }
                })
                .customLogger(new Logger() {
                    @Override
                    public void v(String tag, String s) {
                        // Each logger method forwards to android.util.Log at the same level,
                        // prefixing the SDK's tag with shiply_, e.g. tag Net becomes shiply_Net.
                        Log.v("shiply_" + tag, s);
                    }

                    @Override
                    public void v(String s, String s1, Throwable throwable) {
                        Log.v("shiply_" + s, s1, throwable);
                    }

                    @Override
                    public void d(String tag, String s) {
                        Log.d("shiply_" + tag, s);
                    }

                    @Override
                    public void d(String s, String s1, Throwable throwable) {
                        Log.d("shiply_" + s, s1, throwable);
                    }

                    @Override
                    public void i(String tag, String s) {
                        Log.i("shiply_" + tag, s);
                    }

                    @Override
                    public void i(String s, String s1, Throwable throwable) {
                        Log.i("shiply_" + s, s1, throwable);
                    }

                    @Override
                    public void w(String tag, String s) {
                        Log.w("shiply_" + tag, s);
                    }

                    @Override
                    public void w(String s, String s1, Throwable throwable) {
                        Log.w("shiply_" + s, s1, throwable);
                    }

                    @Override
                    public void e(String tag, String s) {
                        Log.e("shiply_" + tag, s);
                    }

                    @Override
                    public void e(String s, String s1, Throwable throwable) {
                        Log.e("shiply_" + s, s1, throwable);
                    }
                }).build();
        UpgradeManager.getInstance().init(context, config);
        trackResumedActivity(context);
    }

    /**
     * Without an Application context nothing is tracked, so sResumedActivity stays empty and a
     * pending launch dialog is never shown.
     */
    private static void trackResumedActivity(Context context) {
        if (sTrackingResumedActivity || !(context instanceof Application)) {
            return;
        }
        sTrackingResumedActivity = true;
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Every resume both records the activity and retries any pending dialog; this is
                // how a strategy parked while no suitable screen was showing gets shown later.
                sResumedActivity = new WeakReference<>(activity);
                schedulePendingLaunchDialog(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                clearResumedActivity(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                clearResumedActivity(activity);
            }
        });
    }

    private static void clearResumedActivity(Activity activity) {
        // Compares by identity, so pausing or destroying an activity other than the tracked one
        // leaves tracking intact.
        if (sResumedActivity.get() == activity) {
            sResumedActivity = new WeakReference<>(null);
        }
    }

    private static void schedulePendingLaunchDialog(final Activity activity) {
        if (sPendingLaunchStrategy == null) {
            return;
        }
        // Posted rather than run directly, so the dialog is attempted only after the current
        // lifecycle callback or task returns.
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                UpgradeStrategy strategy = sPendingLaunchStrategy;
                // Re-checked at run time, because the strategy may already have been shown, or the
                // activity may have paused between posting and running.
                if (strategy == null || sResumedActivity.get() != activity) {
                    return;
                }
                // A deferred strategy stays pending; the next resume of a suitable activity
                // retries it.
                if (!canHostLaunchDialog(activity)) {
                    Log.d(TAG, "launch upgrade dialog deferred: " + activity.getClass().getSimpleName());
                    return;
                }
                showLaunchDialog(activity, strategy);
            }
        });
    }

    /**
     * Only a MainTabActivity that is neither finishing nor destroyed, and whose decor view is
     * attached to a window, can host the dialog.
     */
    private static boolean canHostLaunchDialog(Activity activity) {
        if (!(activity instanceof MainTabActivity)) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        if (activity.isDestroyed()) {
            return false;
        }
        View decorView = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        return decorView != null && decorView.isAttachedToWindow();
    }

    private static void showLaunchDialog(Activity activity, UpgradeStrategy strategy) {
        // If showing throws, the strategy stays pending and the frequency limiter is not notified,
        // so a later resume tries again.
        try {
            UpgradePromptDialog.show(activity, strategy);
        } catch (RuntimeException e) {
            Log.e(TAG, "show launch upgrade dialog failed", e);
            return;
        }
        // Cleared before the limiter is notified, so a shown strategy is not shown again from this
        // path.
        sPendingLaunchStrategy = null;
        PopFrequencyLimiter.getInstance().onNotifyPopDialog();
        Log.d(TAG, "launch upgrade dialog shown on " + activity.getClass().getSimpleName());
    }

    /**
     * True only when the SDK is initialised and its cached strategy is newer than the installed
     * app; a missing cache gives false.
     */
    public static boolean hasUpgrade() {
        if (!UpgradeManager.getInstance().hasInitialedOrNot()) {
            Log.d(TAG, "hasUpgrade false: sdk not init");
            return false;
        }
        return isNewerThanCurrent(getCachedStrategy());
    }

    public static UpgradeStrategy getCachedStrategy() {
        if (!UpgradeManager.getInstance().hasInitialedOrNot()) {
            return null;
        }
        return UpgradeManager.getInstance().getCachedStrategy();
    }

    /**
     * Compares the strategy against the installed version code and version name, passing 0 as the
     * middle argument and an empty string when the name is null.
     */
    public static boolean isNewerThanCurrent(UpgradeStrategy strategy) {
        if (strategy == null) {
            return false;
        }
        String versionName = AppVersionInfoUtil.getVersionName();
        boolean newer = strategy.isLaterThan(
                AppVersionInfoUtil.getVersionCode(),
                0,
                versionName == null ? "" : versionName);
        Log.d(TAG, "isNewerThanCurrent=" + newer + ", strategy=" + strategy);
        return newer;
    }

    public static void checkUpgradeOnLaunch() {
        if (!UpgradeManager.getInstance().hasInitialedOrNot()) {
            Log.d(TAG, "checkUpgradeOnLaunch skip: sdk not init");
            return;
        }
        // Later calls return here even if the first request failed or found no strategy.
        if (sLaunchCheckRequested) {
            return;
        }
        sLaunchCheckRequested = true;
        // Passes false as the first argument, whereas the user-triggered check passes true.
        UpgradeManager.getInstance().checkUpgrade(false, null, new UpgradeStrategyRequestCallback() {
            @Override
            public void onReceiveStrategy(final UpgradeStrategy strategy) {
                // Posted so that filtering and the shared static fields are handled on the main
                // thread.
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        showLaunchUpgradeDialog(strategy);
                    }
                });
            }

            @Override
            public void onFail(int failCode, String message) {
                Log.d(TAG, "launch upgrade check fail:" + failCode + "," + message);
            }

            @Override
            public void onReceivedNoStrategy() {
                Log.d(TAG, "launch upgrade check no strategy");
            }
        });
    }

    /**
     * Filters in this order: not newer, remind type 2, then the pop-frequency limit; only a
     * strategy that passes all three becomes pending.
     */
    private static void showLaunchUpgradeDialog(UpgradeStrategy strategy) {
        if (!isNewerThanCurrent(strategy)) {
            return;
        }
        if (strategy.getRemindType() == 2) {
            Log.d(TAG, "launch upgrade dialog skipped: remindType=2");
            return;
        }
        if (!PopFrequencyLimiter.getInstance().checkNeedPopDialog(strategy)) {
            Log.d(TAG, "launch upgrade dialog skipped: pop frequency limited");
            return;
        }
        // Parked before looking for an activity, so when none is resumed the next
        // onActivityResumed picks it up.
        sPendingLaunchStrategy = strategy;
        Activity activity = sResumedActivity.get();
        if (activity == null) {
            Log.d(TAG, "launch upgrade dialog pending: no resumed activity");
            return;
        }
        schedulePendingLaunchDialog(activity);
    }

    /**
     * For each outcome the callback is invoked on the main thread with no null check, so it must
     * not be null; nothing is called back when the SDK isn't initialised.
     */
    public static void checkUpgradeByUser(final UpgradeStrategyRequestCallback callback) {
        if (!UpgradeManager.getInstance().hasInitialedOrNot()) {
            Log.d(TAG, "checkUpgradeByUser skip: sdk not init");
            return;
        }
        UpgradeStrategyRequestCallback postingCallback = new UpgradeStrategyRequestCallback() {
            @Override
            public void onReceiveStrategy(final UpgradeStrategy strategy) {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReceiveStrategy(strategy);
                    }
                });
            }

            @Override
            public void onFail(final int failCode, final String message) {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(failCode, message);
                    }
                });
            }

            @Override
            public void onReceivedNoStrategy() {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReceivedNoStrategy();
                    }
                });
            }
        };
        UpgradeManager.getInstance().checkUpgrade(true, null, postingCallback);
    }

    /**
     * Does nothing before init; otherwise hands the download request to UpgradeManager.
     */
    public static void startDownload() {
        if (!UpgradeManager.getInstance().hasInitialedOrNot()) {
            Log.d(TAG, "startDownload skip: sdk not init");
            return;
        }
        UpgradeManager.getInstance().startDownload();
    }
}
