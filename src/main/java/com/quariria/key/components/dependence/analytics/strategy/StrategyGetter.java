/*
 * Fetches the analytics strategy from a URL and reports it through a single callback. An empty
 * URL, an empty response, a Gson parse exception, a parse that yields null, or a request failure
 * each produce a newly constructed StrategyBean. Only a successful parse passes the parsed bean
 * on. Each handled outcome invokes the callback once with a non-null bean, which the NonNull
 * contract on onResult expects.
 */
package com.quariria.key.components.dependence.analytics.strategy;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.GetStrategyRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.StrategyBean;
import com.quariria.key.components.implementation.log.LogUtils;

public final class StrategyGetter {
    public void fetch(String strategyUrl, @NonNull final StrategyCallback callback) {
        // A null or empty URL skips the network entirely and calls back synchronously, on the
        // caller's thread.
        if (TextUtils.isEmpty(strategyUrl)) {
            callback.onResult(new StrategyBean());
        } else {
            RequestCenter.getStrategy(new GetStrategyRequest(strategyUrl), new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    String response = ((SimpleResponse) responseObj).getClearJson();
                    LogUtils.v("DMStrategyGetter", response);
                    if (TextUtils.isEmpty(response)) {
                        callback.onResult(new StrategyBean());
                    } else {
                        StrategyBean strategyBean = null;
                        try {
                            Gson gson = new Gson();
                            // Any exception here is only logged. The null check below then maps
                            // both that case and a null result from fromJson, such as for the JSON
                            // literal null, to a default bean.
                            strategyBean = gson.fromJson(response, StrategyBean.class);
                        } catch (Exception e) {
                            LogUtils.v(this, "埋点策略更新失败 ：" + e.getMessage());
                        }
                        if (strategyBean != null) {
                            callback.onResult(strategyBean);
                        } else {
                            callback.onResult(new StrategyBean());
                        }
                    }
                }

                @Override
                public void onFailure(OkHttpException okHttpException) {
                    // The callback runs before the failure is logged, so the log line comes after
                    // whatever the callback does.
                    callback.onResult(new StrategyBean());
                    LogUtils.v(this, "fail to get strategy data " + okHttpException.getErrorMessage());
                }
            });
        }
    }

    public interface StrategyCallback {
        void onResult(@NonNull StrategyBean bean);
    }
}
