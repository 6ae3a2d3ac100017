/*
 * Sets up the app process once at startup. It registers a network configuration with XApi, then
 * lifecycle callbacks, then the third-party SDKs through ThirdSdkHelper. The callbacks keep a
 * static reference to the most recently created or resumed activity, so code without a Context can
 * reach the foreground screen through getActivity. On each resume they apply the status bar
 * appearance for activities that implement StatusBarAppearanceOwner. The public static flags and
 * outline list are shared state for other screens.
 */
package com.nx.isuzu;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nx.isuzu.utils.StatusBarAppearanceHelper;
import com.nx.isuzu.utils.StatusBarAppearanceOwner;
import com.nx.isuzu.utils.ThirdSdkHelper;
import com.nx.kv.baselibrary.BaseApplication;
import com.nx.kv.projectstructureutils.base.net.NetError;
import com.nx.kv.projectstructureutils.base.net.NetProvider;
import com.nx.kv.projectstructureutils.base.net.RequestHandler;
import com.nx.kv.projectstructureutils.base.net.XApi;
import com.shockwave.pdfium.PdfDocument;

import java.util.List;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class IApplication extends BaseApplication {
    /**
     * Set on both create and resume, so it follows whichever activity came forward last. It is
     * cleared only when that same activity is destroyed.
     */
    private static Activity sActivity;

    public static Boolean firstFragmentRefresh = false;
    public static Boolean secondFragmentRefresh = false;
    public static Boolean isBlueConnecting = false;
    public static List<PdfDocument.Bookmark> outlineData = null;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // The provider is registered before the callbacks and SDK init, so XApi is configured
        // before the first activity is created.
        registerProvider();
        registerStatusBarCallbacks();
        ThirdSdkHelper.initSafetySdks();
    }

    private void registerStatusBarCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set on create so getActivity returns the new activity even before it reaches
                // onResume.
                sActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set again on resume, so going back to an older activity in the stack makes it
                // current once more.
                sActivity = activity;
                // Only activities that opt in through StatusBarAppearanceOwner are styled, and
                // this happens on every resume rather than only once.
                if (activity instanceof StatusBarAppearanceOwner) {
                    StatusBarAppearanceHelper.apply(activity, (StatusBarAppearanceOwner) activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Identity check: if A started B and A is destroyed later, sActivity already
                // points to B and is kept.
                if (sActivity == activity) {
                    sActivity = null;
                }
            }
        });
    }

    /**
     * Returns null before any activity is created, or after the tracked activity is destroyed.
     */
    public static Activity getActivity() {
        return sActivity;
    }

    private void registerProvider() {
        XApi.registerProvider(new NetProvider() {
            @Override
            public Interceptor[] configInterceptors() {
                // An empty array rather than null, so no interceptors are added.
                return new Interceptor[0];
            }

            @Override
            public CookieJar configCookie() {
                return null;
            }

            @Override
            public boolean configLogEnable() {
                // Request logging is turned on.
                return true;
            }

            @Override
            public void configHttps(OkHttpClient.Builder builder) {

            }

            @Override
            public long configReadTimeoutMills() {
                return 0;
            }

            @Override
            public boolean dispatchProgressEnable() {
                return false;
            }

            @Override
            public long configConnectTimeoutMills() {
                return 0;
            }

            @Override
            public RequestHandler configHandler() {
                return null;
            }

            @Override
            public boolean handleError(NetError error) {
                return false;
            }
        });
    }
}
