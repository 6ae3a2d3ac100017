/*
 * Turns the HTTP result of a phone-number change into calls on the owning MobileNoReplacer's
 * internalCallback. A response with a non-empty clear JSON body is parsed into StatusBean. Status
 * 1 means success, and any other status is passed on as the error code. An empty body or a null
 * parse result becomes error 3003. A transport failure keeps its OkHttp error code and message.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.StatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class MobileNoReplaceListener implements DisposeDataListener {
    /**
     * This is the per-call MobileNoReplacer built in replacePhoneNumber, not the singleton, so
     * each request reports to its own callback.
     */
    private MobileNoReplacer outer;

    MobileNoReplaceListener(MobileNoReplacer outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(Object responseObj) {
        SimpleResponse response = (SimpleResponse) responseObj;
        if (response != null && !TextUtils.isEmpty(response.getClearJson())) {
            LogUtils.d(MobileNoReplacer.class, "更换手机号码结果:" + response.getClearJson());
            Gson gson = new Gson();
            StatusBean baseEntity = gson.fromJson(response.getClearJson(), StatusBean.class);
            if (baseEntity == null) {
                outer.internalCallback
                        .onError(new QuaririaException(3003));
                return;
            }

            if (1 == baseEntity.getStatus()) {
                outer.internalCallback.onSuccess();
            } else {
                // The server's status value is used directly as the QuaririaException code.
                outer.internalCallback
                        .onError(new QuaririaException(baseEntity.getStatus()));
            }
        } else {
            outer.internalCallback
                    .onError(new QuaririaException(3003));
        }
    }

    @Override
    public void onFailure(OkHttpException exception) {
        outer.internalCallback.onError(new QuaririaException(exception.getErrorCode(),
                exception.getErrorMessage()));
    }
}
