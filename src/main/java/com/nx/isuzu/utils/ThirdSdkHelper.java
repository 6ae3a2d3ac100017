/*
 * Splits third-party SDK setup around privacy consent. initSafetySdks sets up MMKV, ALog, PDF
 * resources, push with collection authorisation off, and key-manager and Logger logging.
 * initSdkAfterPrivacy starts the upgrade helper, turns collection authorisation on, and configures
 * analytics and share platforms. Consent is a boolean in the default MMKV store, so
 * initSafetySdks, which initialises MMKV, must run before isAgreePrivacy or afterAgreePrivacy.
 */
package com.nx.isuzu.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.Nullable;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.android.icore.ALog;
import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.config.log.QuaririaLogListener;
import com.nx.isuzu.IApplication;
import com.nx.kv.baselibrary.log.L;
import com.nx.kv.thirdpartyutils.pdfbox.pdfbox.util.PDFBoxResourceLoader;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

/**
 * 分隐私同意前后来初始化第三方sdk
 */
public class ThirdSdkHelper {

    public static final String qqAppId = "YOUR_QQ_APP_ID";

    /**
     * 隐私不同意也可以初始化的sdk
     */
    public static void initSafetySdks() {
        Context context = IApplication.getContext();
        MMKV.initialize(context);
        ALog.setEnvContext(context);
        ALog.setStorageCapacityByMib(200);
        PDFBoxResourceLoader.init(context);

        // Collection authorisation is set to false before push init here and set to true only in
        // initSdkAfterPrivacy.
        JCollectionAuth.setAuth(context, false);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(context);

        // Each listener method keeps the default behaviour via super and also copies the message
        // into ALog.
        QuaririaSecureKeyManager.enableLog(true);
        QuaririaSecureKeyManager.setLogListener(new QuaririaLogListener() {
            @Override
            public void d(String tag, String message) {
                super.d(tag, message);
                ALog.d(tag, message);
            }

            @Override
            public void i(String tag, String message) {
                super.i(tag, message);
                ALog.i(tag, message);
            }

            @Override
            public void v(String tag, String message) {
                super.v(tag, message);
                ALog.v(tag, message);
            }

            @Override
            public void e(String tag, String message) {
                super.e(tag, message);
                ALog.e(tag, message);
            }
        });

        // 禁用默认的 adb 日志输出
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return false; // 返回 false 后，不会再打印日志
            }
        });
        // 如果仍然需要日志记录，可以添加自定义的日志适配器
        CsvFormatStrategy formatStrategy = CsvFormatStrategy.newBuilder()
                .tag("quariria")
                .build();
        // Logger output is written only to a CSV file tagged "quariria", since the adb adapter above
        // logs nothing.
        Logger.addLogAdapter(new DiskLogAdapter(formatStrategy));  // 用于将日志写入文件
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application flags; any exception is reported as a non-debug
     * build.
     */
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 隐私同意后才可以初始化的sdk
     */
    public static void initSdkAfterPrivacy() {
        Context context = IApplication.getContext();

        L.i("=== init sdk ===");
        // init must come before checkUpgradeOnLaunch, which skips the check when the SDK isn't
        // initialised.
        ShiplyUpgradeHelper.init();
        ShiplyUpgradeHelper.checkUpgradeOnLaunch();
        JCollectionAuth.setAuth(context, true);
        // preInit runs before init with the same key and channel.
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", "umeng");
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "umeng",
                UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(true);
        // Both ternaries test the same flag, so the WeChat id and its secret come from the same
        // debug or release pair.
        PlatformConfig.setWeixin(isApkInDebug(context) ? "YOUR_WX_DEBUG_APP_ID" : "YOUR_WX_RELEASE_APP_ID",
                isApkInDebug(context) ? "YOUR_WX_DEBUG_APP_SECRET" : "YOUR_WX_RELEASE_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET",
                "http://sns.whalecloud.com");
        PlatformConfig.setQQZone(qqAppId, "YOUR_QQ_APP_KEY");
    }

    public static boolean isAgreePrivacy() {
        // Defaults to false when the key was never written.
        return MMKV.defaultMMKV().getBoolean("key_agree_privacy", false);
    }

    public static void afterAgreePrivacy() {
        // Nothing in this class writes false, so consent stays recorded once stored.
        MMKV.defaultMMKV().encode("key_agree_privacy", true);
    }

}
