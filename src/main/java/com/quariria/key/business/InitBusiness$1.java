/*
 * Handles the reply to the online token request that requestToken starts when no usable cached
 * authorization exists. On success it finishes initialization. It loads the analytics strategy
 * with the cached auth token, marks the SDK initialized, reports the success event and notifies
 * the listeners through InitBusiness$8. It then stamps the authorization time that
 * verifyCachedAuthorization later checks. On failure it clears the initializing flag and passes a
 * QuaririaException to the listeners through InitBusiness$9.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.init.QuaririaInitConfiguration;
import com.quariria.key.cache.AccountCacheManager;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.components.dependence.analytics.AnalyticsManager;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.dependence.analytics.tracker.AnalyticsTracker;
import com.quariria.key.components.implementation.http.response.TokenResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.constants.QuaririaErrorCode;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.MainHandler;

final class InitBusiness$1 implements DisposeDataListener {

    /**
     * Supplies the listeners that InitBusiness$8 and InitBusiness$9 notify, and the configuration
     * read for the reported user id.
     */
    private InitBusiness business;
    /**
     * The configuration handed to requestToken; its appId selects the analytics strategy.
     */
    private QuaririaInitConfiguration configuration;

    InitBusiness$1(InitBusiness business, QuaririaInitConfiguration configuration) {
        this.business = business;
        this.configuration = configuration;
    }

    @Override
    public void onSuccess(Object o) {
        TokenResponse tokenResponse = (TokenResponse) o;
        LogUtils.d(InitBusiness.class, "在线获取SDK Token成功");
        AnalyticsManager.getInstance()
                .loadStrategy(InitBusiness.getContext(), configuration.getAppId(),
                        AccountCacheManager.getInstance().getAuthToken());
        // Both flags change before InitBusiness$8 is posted, so a listener that queries
        // isInitialized from its callback already sees true.
        ContextCache.getInstance().setInitializing(false);
        ContextCache.getInstance().setInitialized(true);
        AnalyticsTracker.getInstance().report("001012001",
                new AnalyticsValue()
                        .put("user_id", business.configuration.getUserId())
                        .put("state", Integer.valueOf(1))
                        .put("error_code", ""));
        MainHandler.getInstance().post(new InitBusiness$8(business));
        // Stamping the current time starts the 30-day window in which verifyCachedAuthorization
        // accepts the cached authorization offline on a later init.
        AccountCacheManager.getInstance().load(InitBusiness.getContext())
                .setAuthorizationTime(System.currentTimeMillis())
                .onSave(InitBusiness.getContext());
    }

    @Override
    public void onFailure(OkHttpException e) {
        StringBuilder appendLog = new StringBuilder()
                .append("在线获取SDK Token失败,")
                .append(e.toString());
        LogUtils.d(InitBusiness.class, appendLog.toString());
        // The description from QuaririaErrorCode is preferred; the server's message is used only
        // when the code has no description.
        String msg = QuaririaErrorCode.getErrorCodeDes(e.getErrorCode());
        QuaririaException exception = new QuaririaException(e.getErrorCode(),
                TextUtils.isEmpty(msg) ? e.getErrorMessage() : msg);
        // Clearing the flag lets a later init2 call run again instead of being turned away as
        // already in progress; initialized stays false.
        ContextCache.getInstance().setInitializing(false);
        MainHandler.getInstance().post(new InitBusiness$9(business, exception));
    }
}
