/*
 * Runs SDK initialization as a singleton that holds the caller's callback and configuration, with
 * progress tracked in the ContextCache initializing and initialized flags. init2 runs a runtime
 * check on a worker thread, then validates the configuration and saves account data through the
 * main handler. After that it posts InitBusiness$3 to install the TA with verifyCallback. That
 * callback either accepts a cached authorization younger than 30 days, finishing at once and
 * refreshing the token through InitBusiness$2, or fetches a token online through InitBusiness$1.
 * Failures from validation and verification clear the initializing flag and reach the listeners
 * through InitBusiness$9.
 */
package com.quariria.key.business;

import android.content.Context;
import android.graphics.PointF;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ExpandableListView;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.init.QuaririaInitConfiguration;
import com.quariria.key.cache.AccountCacheManager;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.check.precondition.PreconditionChecker;
import com.quariria.key.compat.stone.business.location.LocationHelper;
import com.quariria.key.components.dependence.analytics.AnalyticsManager;
import com.quariria.key.components.dependence.analytics.tracker.AnalyticsTracker;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.TokenRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.ConfigJsonManager;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.QuaririaVersionInfo;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.crypto.callback.InitCallback;
import com.quariria.key.delegate.SdkInitProvider;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.sdk.SDKInfo;
import com.quariria.key.tools.BleTool;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.tools.StringUtils;
import com.quariria.key.util.AssetReader;
import com.quariria.key.util.QuaririaDeviceUtils;
import com.quariria.security.log.EngineLog;
import com.loader.ResourceLoader;

import java.util.HashMap;

public class InitBusiness {

    private static final InitBusiness instance = new InitBusiness();

    private InitBusiness() {
        // Maps a TA install failure to an SDK error: 1006 passes through unchanged, 1900 becomes
        // 9899, and any other code becomes 1000; for example 1234 yields QuaririaException(1000).
        verifyCallback = new InitCallback() {
            @Override
            public final void onSuccess() {
                int result = verifyCachedAuthorization();
                LogUtils.i("InitBusiness", "offline verify result is " + result);
                // Result 0 means a cached authorization exists and is within 30 days, so
                // initialization completes without a network round trip.
                if (result == 0) {
                    InitBusiness.this.onInitSucceeded();
                    InitBusiness.this.refreshTokenInBackground();
                    return;
                }
                // Any other result falls back to an online token fetch; configuration was stored
                // by init2 before the TA install was posted.
                InitBusiness.this.requestToken(InitBusiness.this.configuration);
            }

            @Override
            public final void onFailure(int errorCode) {
                LogUtils.d(InitBusiness.class, "init() installTA() onFailure() errorCode:" + errorCode);
                if (errorCode != 1006) {
                    if (errorCode != 1900) {
                        InitBusiness.this.onInitFailed(new QuaririaException(1000));
                        return;
                    }
                    InitBusiness.this.onInitFailed(new QuaririaException(9899));
                    return;
                }
                InitBusiness.this.onInitFailed(new QuaririaException(errorCode));
            }
        };
    }

    public static InitBusiness getInstance() {
        return instance;
    }

    /**
     * Read by InitBusiness$8 and InitBusiness$9, which check it for null before use.
     */
    EngineLog.ScanCallback vckListener;
    /**
     * Replaced on each init2 call, except one that returns because an init is already in progress.
     */
    QuaririaCallback callback;
    /**
     * Set only after validation passes, so it holds the checked values, including a mobile that
     * may have been replaced by the userId.
     */
    QuaririaInitConfiguration configuration;
    final InitCallback verifyCallback;

    /**
     * Falls back to the provider's application context when ContextCache has no context stored.
     */
    public static Context getContext() {
        if (ContextCache.getInstance().getContext() == null) {
            return SdkInitProvider.getAppContext();
        }
        return ContextCache.getInstance().getContext();
    }


    public static boolean isInitialized() {
        return ContextCache.getInstance().isInitialized();
    }

    /**
     * sdk初始化前的环境检查
     *
     * @param context 上下文
     * @return 0, sdk已经初始化
     * 1，手机初始化了
     * 3，手机未初始化
     */
    public static int checkEnvironment(Context context) {
        if (ContextCache.getInstance().isInitialized()) {
            return 0;
        }
        // Reached only when the SDK is not initialized, so result 0 takes precedence over the
        // device check.
        if (CryptoSession.getInstance().isDeviceInitialized(context)) {
            return 1;
        }
        return 3;
    }

    /**
     * 重置sdk控制状态信息
     */
    public static void reset() {
        // Only initialized is cleared; an init still in progress keeps its initializing flag.
        ContextCache.getInstance().setInitialized(false);
    }

    /**
     * The callback is stored only after the in-progress check, so a repeated call does not replace
     * the callback that InitBusiness$8 and InitBusiness$9 will notify.
     */
    public final void init2(final Context context, final QuaririaInitConfiguration configuration,
            QuaririaCallback callback) {
        LogUtils.i("InitBusiness", "enter sdk init");

        LogUtils.d(InitBusiness.class, "init() start...,sdkVersionName:3.0.0,sdkVersionCode:300");

        // When already initialized, onSuccess runs at once on the calling thread, not through the
        // main handler.
        if (ContextCache.getInstance().isInitialized()) {
            this.callback = callback;
            this.callback.onSuccess();
            return;
        }
        if (ContextCache.getInstance().isInitializing()) {
            LogUtils.i(InitBusiness.class, "初始化进行中，请勿重复调用");
            return;
        }
        this.callback = callback;
        // The flag is set on the calling thread before the worker starts, so a second call made
        // right away is rejected as in progress.
        ContextCache.getInstance().setInitializing(true);
        // The runtime check runs on a new worker thread so the calling thread is not blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // runtime environment check through the protected loader
                    Object checker;
                    try {
                        char c = (char) (32407 - AndroidCharacter.getMirror('0'));
                        int i = 33 - Gravity.getAbsoluteGravity(0, 0);
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        // Resolves a class through ResourceLoader and creates it with its
                        // no-argument constructor.
                        checker = ((Class<?>) ResourceLoader.resolve(c, i,
                                1518 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)))
                                .getDeclaredConstructor().newInstance();
                    } catch (Throwable e) {
                        // Reflective calls wrap the real failure, so the cause is rethrown in
                        // place of the wrapper when there is one.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int checkResult;
                    try {
                        Object[] args = {context};
                        char c = (char) (KeyEvent.getDeadChar(0, 0) + 32359);
                        int i = TextUtils.getOffsetAfter("", 0) + 33;
                        float length = PointF.length(0.0F, 0.0F);
                        // Calls the checker's O00000Oo(Context) method and unboxes the result; any
                        // nonzero value ends init with error 1000.
                        checkResult = (Integer) ((Class<?>) ResourceLoader.resolve(c, i,
                                (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 1518))
                                .getMethod("O00000Oo", Context.class)
                                .invoke(checker, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    if (checkResult != 0) {
                        LogUtils.i(this, "runtime check result is " + checkResult);
                        QuaririaException exception = new QuaririaException(1000);
                        ContextCache.getInstance().setInitializing(false);
                        MainHandler.getInstance().post(new InitBusiness$9(InitBusiness.this, exception));
                        return;
                    }
                } catch (Throwable thrown) {
                    // On any throwable the flag is cleared before rethrowing on the worker thread;
                    // no listener is notified on this path.
                    ContextCache.getInstance().setInitializing(false);
                    throw sneakyThrow(thrown);
                }
                // Validation and account setup run as a task on the main handler.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        /***************′** 外部输入数据校验（start） ****************/
                        // 系统版本判断
                        boolean check = true;
                        // Checks run in a fixed order: BLE support (6001), mobile, userId, appId,
                        // baseUrl (all 3000), then PreconditionChecker, which supplies its own
                        // exception; the first failure posts InitBusiness$9 and check becomes
                        // false.
                        if (!BleTool.isBleSDKSupport()) {
                            LogUtils.d(InitBusiness.class, "OS SDK版本不支持");
                            QuaririaException exception = new QuaririaException(6001);
                            ContextCache.getInstance().setInitializing(false);
                            MainHandler.getInstance().post(new InitBusiness$9(InitBusiness.this, exception));
                            check = false;
                        } else {
                            boolean supportEmptyMobile = false;
                            // The support_empty_mobile flag is read from the nested map under
                            // "com.quariria.extra.config". When it is true and the mobile is empty
                            // or shorter than 11 characters, userId replaces the mobile, and the
                            // 11-character check below then applies to that value.
                            if (configuration.getExtraFeatureList() != null) {
                                if (configuration.getExtraFeatureList().containsKey("com.quariria.extra.config")) {
                                    HashMap<String, Boolean> temp = (HashMap<String, Boolean>) configuration
                                            .getExtraFeatureList()
                                            .get("com.quariria.extra.config");
                                    if (temp != null && temp.containsKey("com.quariria.extra.support_empty_mobile")) {
                                        // The stored Boolean is unboxed here.
                                        supportEmptyMobile = temp.get("com.quariria.extra.support_empty_mobile");
                                    }
                                }
                            }
                            if (supportEmptyMobile && (TextUtils.isEmpty(configuration.getMobile()) || configuration
                                    .getMobile().length() < 11)) {
                                configuration.resetMobile(configuration.getUserId());
                            }
                            // 非法的手机号
                            if (TextUtils.isEmpty(configuration.getMobile()) || configuration.getMobile().length() < 11) {
                                LogUtils.d(InitBusiness.class, "非法的mobileNo");
                                QuaririaException exception = new QuaririaException(3000);
                                ContextCache.getInstance().setInitializing(false);
                                MainHandler.getInstance().post(new InitBusiness$9(InitBusiness.this, exception));
                                check = false;
                            }
                            // userId 为空时
                            else if (StringUtils.isEmpty(configuration.getUserId())) {
                                LogUtils.d(InitBusiness.class, "空user id");
                                QuaririaException exception = new QuaririaException(3000);
                                ContextCache.getInstance().setInitializing(false);
                                MainHandler.getInstance().post(new InitBusiness$9(InitBusiness.this, exception));
                                check = false;
                            }
                            // appId 为空时
                            else if (StringUtils.isEmpty(configuration.getAppId())) {
                                LogUtils.d(InitBusiness.class, "空appId");
                                QuaririaException exception = new QuaririaException(3000);
                                ContextCache.getInstance().setInitializing(false);
                                MainHandler.getInstance().post(new InitBusiness$9(InitBusiness.this, exception));
                                check = false;
                            }
                            // base url 为空时
                            else if (StringUtils.isEmpty(configuration.getBaseUrl())) {
                                LogUtils.d(InitBusiness.class, "base url is empty");
                                QuaririaException exception = new QuaririaException(3000);
                                ContextCache.getInstance().setInitializing(false);
                                MainHandler.getInstance().post(new InitBusiness$9(InitBusiness.this, exception));
                                check = false;
                            } else {
                                // A null result means the precondition check passed.
                                QuaririaException exception = new PreconditionChecker().getKeyChecker()
                                        .check(context);
                                if (exception != null) {
                                    ContextCache.getInstance().setInitializing(false);
                                    MainHandler.getInstance().post(new InitBusiness$9(InitBusiness.this, exception));
                                    check = false;
                                }
                            }
                        }

                        /***************′** 外部输入数据校验（end） ****************/

                        if (!check) {
                            // 外部输入数据校验、系统版本校验失败返回
                            return;
                        }

                        // Loads sdkConfig.json from the app assets; the result is only logged and
                        // does not stop init.
                        LogUtils.d("InitBusiness",
                                "加载configJson结果" + ConfigJsonManager
                                        .loadConfigJson(AssetReader.read(context, "sdkConfig.json")));

                        ConfigJsonManager.updateConfig("");
                        // The initializing flag is set again once validation has passed.
                        ContextCache.getInstance().setInitializing(true);
                        // Set together with initializing so that nothing reports the SDK as
                        // initialized until verifyCallback or InitBusiness$1 finishes.
                        ContextCache.getInstance().setInitialized(false);

                        // 位置信息
                        LocationHelper.getInstance().requestLocation(context, null);

                        String baseUrl = configuration.getBaseUrl();

                        //server path
                        String path = configuration.getPath();
                        // An empty path leaves the SDK server path as it was.
                        if (!TextUtils.isEmpty(path)) {
                            QuaririaSdkConfig.setSdkServerPath(path);
                        }

                        ContextCache.getInstance().setBaseUrl(baseUrl);

                        // 扩展功能列表
                        ContextCache.getInstance().setExtraFeatureList(configuration.getExtraFeatureList());

                        String mobile = configuration.getMobile();
                        String companyId = configuration.getCompanyId();
                        String userId = configuration.getUserId();
                        String appToken = configuration.getAppToken();
                        String session = configuration.getSession();
                        String appId = configuration.getAppId();
                        String deviceId = configuration.getDeviceId();
                        // Without a caller-supplied device id, one is derived from the context.
                        if (TextUtils.isEmpty(deviceId)) {
                            deviceId = QuaririaDeviceUtils.getDeviceId(context);
                        }

                        // If any of mobile, userId, appId or baseUrl differs from the cached
                        // account, the stored authorization is cleared and its time set to 0.
                        // verifyCallback then gets result 1 and fetches a new token. For example,
                        // a cached userId of u1 with u2 now supplied forces the online path.
                        if (!mobile.equals(AccountCacheManager.getInstance().getMobile()) || !userId
                                .equals(AccountCacheManager.getInstance().getUserId()) || !appId
                                .equals(AccountCacheManager.getInstance().getAppId()) || !baseUrl
                                .equals(AccountCacheManager.getInstance().getBaseUrl())) {
                            LogUtils.i(InitBusiness.this, "mobile or userId changed, now delete authorization");
                            AccountCacheManager.getInstance().setAuthorization("");
                            AccountCacheManager.getInstance().setAuthorizationTime(0L);
                        }

                        SPHelper.getIns(context).setUserId(userId);
                        // Saves the new account fields; the authorization time is not touched
                        // here.
                        AccountCacheManager.getInstance().load(context).setUserId(userId).setCompanyId(companyId)
                                .setBaseUrl(baseUrl)
                                .setMobile(configuration.getMobile())
                                .setAppToken(appToken)
                                .setAppId(appId)
                                .setDeviceId(deviceId)
                                .setSession(session)
                                .onSave(context);

                        AnalyticsManager.getInstance()
                                .init(getContext(), configuration,
                                        AccountCacheManager.getInstance().getAuthToken());

                        StringBuilder appendSDKLog = new StringBuilder("init() end... \n")
                                .append(SDKInfo.getDetail(context));
                        LogUtils.d(InitBusiness.class, appendSDKLog.toString());

                        // Stored before InitBusiness$3 is posted, because verifyCallback and
                        // buildTokenRequest read it once the TA install reports back.
                        InitBusiness.this.configuration = configuration;

                        MainHandler.getInstance().post(new InitBusiness$3(InitBusiness.this));
                        QuaririaVersionInfo.getInstance().setServerVersion();
                    }
                });
            }
        }).start();
    }

    /**
     * Shared by requestToken and InitBusiness$2. The request data, signature and secure element id
     * come from the CryptoSession singleton's current state. The app identity is read with the
     * context held by ContextCache, without the fallback in getContext.
     */
    static TokenRequest buildTokenRequest(QuaririaInitConfiguration configuration) {
        String userId = configuration.getUserId();
        String mobile = configuration.getMobile();
        String requestData = CryptoSession.getInstance().getRequestData();
        String requestSignature = CryptoSession.getInstance().getRequestSignature();
        String secureElementId = CryptoSession.getInstance().getSecureElementId();
        String appIdentity = AppIdentity.read(ContextCache.getInstance().getContext());
        return new TokenRequest(userId, mobile, secureElementId, requestData, requestSignature, appIdentity);
    }

    /**
     * 授权信息保存
     *
     * @param xeid 授权信息
     */
    public static void saveAuthorization(String xeid) {
        // A null or empty value is ignored. The value is stored as the app token, not as the
        // authorization that verifyCachedAuthorization checks.
        if (xeid != null && xeid.length() > 0) {
            AccountCacheManager.getInstance()
                    .load(SdkInitProvider.getAppContext())
                    .setAppToken(xeid)
                    .onSave(SdkInitProvider.getAppContext());
        }
    }

    /**
     * Returns 0 when initialized and 1 otherwise, including while an init is still running.
     */
    public static int getInitStatus() {
        if (ContextCache.getInstance().isInitialized()) {
            return 0;
        }
        return 1;
    }

    /**
     * Shared failure path for verifyCallback: it clears the flag so init2 can be retried, then
     * posts the error to the listeners.
     */
    private void onInitFailed(QuaririaException exception) {
        ContextCache.getInstance().setInitializing(false);
        MainHandler.getInstance().post(new InitBusiness$9(this, exception));
    }

    /**
     * 离线校验缓存的授权信息，授权30天内有效
     *
     * @return 0，校验通过；1，需要在线获取
     */
    private static int verifyCachedAuthorization() {
        LogUtils.d(InitBusiness.class, "enter offline verify cache authorization");
        // 2592000000 ms is 30 days (30 × 86,400,000). An authorization stamped 10 days ago is
        // 864,000,000 ms old, which passes. An authorization time of 0, as set when the account
        // changes, is far older and fails.
        long authorizationTime = AccountCacheManager.getInstance().load(getContext()).getAuthorizationTime();
        // An empty authorization fails regardless of its time.
        if (!StringUtils.isEmpty(AccountCacheManager.getInstance().load(getContext()).getAuthorization())
                && System.currentTimeMillis() - authorizationTime <= 2592000000L) {
            return 0;
        }
        return 1;
    }

    /**
     * Used on the offline path; unlike InitBusiness$1 it neither loads the analytics strategy nor
     * restamps the authorization time, because InitBusiness$2 does both if the refresh succeeds.
     */
    private void onInitSucceeded() {
        ContextCache.getInstance().setInitializing(false);
        ContextCache.getInstance().setInitialized(true);
        AnalyticsTracker.getInstance().report("001012001",
                new AnalyticsValue()
                        .put("user_id", configuration.getUserId())
                        .put("state", Integer.valueOf(1))
                        .put("error_code", ""));
        MainHandler.getInstance().post(new InitBusiness$8(this));
    }

    private void refreshTokenInBackground() {
        // Each call starts its own thread for the network refresh.
        new Thread(new InitBusiness$2(this)).start();
    }

    private void requestToken(QuaririaInitConfiguration configuration) {
        // The listener finishes or fails the init; until then initializing stays true.
        RequestCenter.requestTokenData(buildTokenRequest(configuration), new InitBusiness$1(this, configuration));
    }

    /**
     * The unchecked cast to T lets a checked Throwable be rethrown without declaring it. The
     * method never returns normally; its RuntimeException return type only allows callers to write
     * throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
