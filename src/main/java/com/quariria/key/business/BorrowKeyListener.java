/*
 * Handles the server reply to the key-load request that KeyQueryManager.downloadKey sends for
 * policy 1. It records an analytics event and parses the clear JSON into a DigitalKeyBean. It then
 * hex-decodes the bean's three key fields and stores them through CryptoSession under the VIN. A
 * successful save reports success to the caller and refreshes that VIN's offline usage time. Any
 * path that gets past the empty-body check then starts a key check, whose result
 * MacAddressCallback only logs.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.offline.OfflineUsageCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.analytics.tracker.AnalyticsTracker;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.DigitalKeyBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.util.encoders.Hex;

final class BorrowKeyListener implements DisposeDataListener {
    BorrowKeyListener(KeyQueryManager outer1, String keyId, QuaririaCallback callback) {
        super();
        this.outer = outer1;
        this.keyId = keyId;
        this.callback = callback;
    }

    private String keyId;
    private KeyQueryManager outer;
    private QuaririaCallback callback;

    @Override
    public void onSuccess(Object response) {

        SimpleResponse simpleResponse = (SimpleResponse) response;

        // State "1" marks a successful network reply under this event id, even if parsing or
        // saving fails later; onFailure sends "0" with the error code under the same id.
        AnalyticsTracker.getInstance().track("001005001",
                new AnalyticsValue().put("key_id", this.keyId).put("state", "1"));
        String responseStr = simpleResponse.getClearJson();
        // An empty clear JSON body is reported as 3003 and returns here, so nothing is saved and
        // no key check starts.
        if (TextUtils.isEmpty(responseStr)) {

            final int errorCode = 3003;
            this.callback.onError(new QuaririaException(errorCode));
            return;
        }

        //拆成 vckInfo  encKey/ df
        DigitalKeyBean digitalKey = new Gson().fromJson(responseStr, DigitalKeyBean.class);
        LogUtils.d(KeyQueryManager.class, "borrow key id===" + digitalKey.getKeyId());
        LogUtils.d(KeyQueryManager.class, "borrow key vck info===" + digitalKey.getVckInfo());

        final String vin = digitalKey.getVin();
        LogUtils.d(KeyQueryManager.class, "borrow key vin===" + vin);

        //执行保存vkc/encKey/df信息
        CryptoSession session = CryptoSession.getInstance();
        // Each field arrives as a hex string; decoding turns "0A1B", for example, into the two
        // bytes 0x0A and 0x1B before storage.
        byte[] vckInfo = Hex.decode(digitalKey.getVckInfo());
        byte[] encKey = Hex.decode(digitalKey.getEncKey());
        byte[] df = Hex.decode(digitalKey.getDf());
        digitalKey.getKeyId();

        if (session.saveKeyInfo(vin, vckInfo, encKey, df).isSuccess()) {
            LogUtils.d(KeyQueryManager.class, "保存借车人钥匙成功");
            // The caller hears of success before the offline usage time is saved, so code reacting
            // to onSuccess may run before the cache is updated.
            this.callback.onSuccess();

            OfflineUsageCache.forVin(vin).setUsageTime(SDKConfigManager.getOfflineUsageTime()).save();
        } else {

            // A failed save is reported as 9999, and the key check below still runs in that case.
            final int errorCode = 9999;
            this.callback.onError(new QuaririaException(errorCode));
        }
        
        // Runs after either save outcome. MacAddressCallback only logs the result, so the caller's
        // callback is not called a second time.
        KeyCheckHelper.checkKey(vin, new MacAddressCallback(this));
    }

    @Override
    public void onFailure(OkHttpException exception) {

        // Network failures pass the transport's own code and message straight to the caller after
        // logging and tracking.
        int errorCode = exception.getErrorCode();
        String errorMsg = exception.getErrorMessage();
        LogUtils.d(KeyQueryManager.class, "downLoadKey() onFailure()"
                + " errorCode:" + errorCode
                + ",errorMsg:" + errorMsg);
        AnalyticsTracker.getInstance().track("001005001",
                new AnalyticsValue().put("key_id", this.keyId).put("state", "0")
                        .put("error_code", String.valueOf(errorCode)));
        this.callback.onError(new QuaririaException(errorCode, errorMsg));
    }
}
