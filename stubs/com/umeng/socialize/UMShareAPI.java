// Stand-in for the Umeng share SDK (com.umeng.socialize, share-core/share-wx/share-qq, not served): the
// members the app calls.
// Sign-in answers from what it is given: the system property stub.login.<platform> (stub.login.wechat,
// stub.login.qq, stub.login.sina) holds the account signed in to that platform's app, as
// "key=value&key=value" (URL-encoded values), e.g. openid=o1&access_token=t1&unionid=u1&screen_name=Li.
// A platform counts as installed when its setting is set or its app's package is installed. Sign-in
// hands that data to onComplete; with no setting, or a platform the app has not configured through
// PlatformConfig, it reports onError. Results arrive on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;

    private static volatile UMShareAPI instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            synchronized (UMShareAPI.class) {
                if (instance == null) instance = new UMShareAPI(context);
            }
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        if (System.getProperty(settingName(platform)) != null) return true;
        try {
            context.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands on the signed-in user's profile. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, ACTION_GET_PROFILE, listener);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, ACTION_AUTHORIZE, listener);
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) return;
        listener.onStart(platform);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    /** The stand-in signs in without leaving the app, so no activity result belongs to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void signIn(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        if (listener != null) listener.onStart(platform);
        Runnable result;
        try {
            final Map<String, String> data = accountOf(platform);
            result = new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onComplete(platform, action, data);
                }
            };
        } catch (final Exception e) {
            result = new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onError(platform, action, e);
                }
            };
        }
        mainHandler.post(result);
    }

    private static Map<String, String> accountOf(SHARE_MEDIA platform) throws UnsupportedEncodingException {
        if (!PlatformConfig.isConfigured(platform)) {
            throw new IllegalStateException(platform.getName() + " is not configured (PlatformConfig)");
        }
        String setting = System.getProperty(settingName(platform));
        if (setting == null || setting.trim().isEmpty()) {
            throw new IllegalStateException("no account signed in to " + platform.getName()
                    + " (" + settingName(platform) + " is not set)");
        }
        Map<String, String> data = new HashMap<>();
        for (String pair : setting.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            data.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        if (data.isEmpty()) throw new IllegalStateException(settingName(platform) + " holds no key=value pair");
        return data;
    }

    private static String settingName(SHARE_MEDIA platform) {
        return "stub.login." + platform.getSettingKey();
    }
}
