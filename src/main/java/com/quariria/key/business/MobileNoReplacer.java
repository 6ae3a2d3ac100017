/*
 * Asks the server to change the account's phone number. On success it saves the account store for
 * the new number and sets it as the analytics telephone before notifying the caller.
 * replacePhoneNumber builds a fresh instance for each call and hands it to
 * MobileNoReplaceListener, so concurrent requests keep separate numbers and callbacks.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.quariria.ares.AnalyticsOps;
import com.quariria.key.cache.AccountCacheManager;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.RepAccountRequest;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.StringUtils;

public class MobileNoReplacer {
    private static MobileNoReplacer sInstance = new MobileNoReplacer();
    private QuaririaCallback userCallback;
    private String phoneNumber;
    /**
     * Reads this instance's phoneNumber and userCallback, so it works only on instances filled in
     * by replacePhoneNumber.
     */
    QuaririaCallback internalCallback = new QuaririaCallback() {
        @Override
        public void onSuccess() {
            if (!TextUtils.isEmpty(phoneNumber)) {
                AccountCacheManager.getInstance().getAccountStore(phoneNumber)
                        .onSave(InitBusiness.getContext());
                AnalyticsOps.setTelephone(phoneNumber);
            }
            // A null user callback is allowed, and the result is then dropped after any caching.
            if (userCallback != null) {
                userCallback.onSuccess();
            }
        }

        @Override
        public void onError(QuaririaException e) {
            if (userCallback != null) {
                userCallback.onError(e);
            }
        }
    };

    private MobileNoReplacer() {
    }

    public static MobileNoReplacer getInstance() {
        return sInstance;
    }

    /**
     * 更换手机号码
     *
     * @param mobileNo 要替换成的新的手机号码
     * @param callback 结果回调
     */
    public final void replacePhoneNumber(String apiKey, String mobileNo, QuaririaCallback callback) {
        // A new instance is used instead of the singleton, so overlapping calls do not overwrite
        // each other's number or callback.
        MobileNoReplacer request = new MobileNoReplacer();
        request.phoneNumber = mobileNo;
        request.userCallback = callback;
        // Error 1010 is reported before the number is checked. An empty number then gives 3000,
        // and apiKey is sent unchecked.
        if (!InitBusiness.isInitialized()) {
            request.internalCallback.onError(new QuaririaException(1010));
            return;
        }

        if (StringUtils.isEmpty(mobileNo)) {
            request.internalCallback.onError(new QuaririaException(3000));
            return;
        }
        RequestCenter.replaceMobileNo(new RepAccountRequest(mobileNo, apiKey),
                new MobileNoReplaceListener(request));
    }
}
