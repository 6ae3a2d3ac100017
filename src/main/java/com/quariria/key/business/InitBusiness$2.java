/*
 * Refreshes the token in the background after offline verification has already reported
 * initialization as successful. The request is built from the configuration stored by init2. A
 * success reloads the analytics strategy and restamps the authorization time, so the 30-day
 * offline window starts again. A failure is only logged: the SDK stays initialized and no listener
 * is told.
 */
package com.quariria.key.business;

import com.quariria.key.cache.AccountCacheManager;
import com.quariria.key.components.dependence.analytics.AnalyticsManager;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.response.TokenResponse;
import com.quariria.key.components.implementation.log.LogUtils;

final class InitBusiness$2 implements Runnable {

    final InitBusiness business;

    InitBusiness$2(InitBusiness business) {
        this.business = business;
    }

    @Override
    public void run() {
        // business.configuration is assigned in init2 before InitBusiness$3 is posted, so it is
        // set by the time this runs from verifyCallback.
        RequestCenter.requestTokenData(InitBusiness.buildTokenRequest(business.configuration),
                new DisposeDataListener() {

                    @Override
                    public void onSuccess(Object o) {
                        TokenResponse tokenResponse = (TokenResponse) o;
                        LogUtils.d(InitBusiness.class, "后台更新authorization成功");
                        AnalyticsManager.getInstance()
                                .loadStrategy(InitBusiness.getContext(), business.configuration.getAppId(),
                                        AccountCacheManager.getInstance().getAuthToken());
                        // A new timestamp here means a later offline check measures its 30 days
                        // from this refresh rather than from the first token fetch.
                        AccountCacheManager.getInstance().load(InitBusiness.getContext())
                                .setAuthorizationTime(System.currentTimeMillis())
                                .onSave(InitBusiness.getContext());
                    }

                    @Override
                    public void onFailure(OkHttpException e) {
                        StringBuilder appendLog = new StringBuilder()
                                .append("后台更新authorization失败 ")
                                .append(e.toString());
                        LogUtils.d(InitBusiness.class, appendLog.toString());
                    }
                });
    }
}
