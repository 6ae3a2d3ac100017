/*
 * Handles the HTTP answer to the friend kpre download started by CertificateInfoGenerator. It
 * parses the clear JSON into a KpreResponseBean and passes the kpre, together with the vin given
 * at construction, to generateFriendCertificateInfo. Every failure reaches the same
 * CertificateInfoCallback through onFailure.
 */
package com.quariria.key.cert;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.bean.KpreResponseBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class KpreDownloadListener implements DisposeDataListener {


    private CertificateInfoGenerator outerGenerator;
    private CertificateInfoGenerator.CertificateInfoCallback callback;
    private String vin;

    KpreDownloadListener(CertificateInfoGenerator outerClass, CertificateInfoGenerator.CertificateInfoCallback callback, String vin) {
        outerGenerator = outerClass;
        this.callback = callback;
        this.vin = vin;
    }

    @Override
    public void onSuccess(Object responseObj) {
        String response = ((SimpleResponse) responseObj).getClearJson();
        LogUtils.v(CertificateInfoGenerator.TAG, "获取非车主Kpre结果：" + response);
        // An empty or null clear JSON stops here with 3003, before any parsing.
        if (TextUtils.isEmpty(response)) {
            callback.onFailure(new QuaririaException(3003));
            return;
        }
        try {
            TypeToken<KpreResponseBean> type = new KpreResponseTypeToken(this);
            Gson gson = new GsonBuilder().create();
            KpreResponseBean kpreResponseBean = gson.fromJson(response, type.getType());
            // A blank kpre is replaced with a fixed default so that the certificate name never
            // ends in an empty segment.
            if (TextUtils.isEmpty(kpreResponseBean.kpre)) {
                kpreResponseBean.kpre = "000000000000";
                LogUtils.d(CertificateInfoGenerator.TAG, "分享钥匙KPRE为空，赋默认值:" + kpreResponseBean.kpre);
            }
            outerGenerator.generateFriendCertificateInfo(vin, kpreResponseBean.kpre, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(new QuaririaException(3003));
        }
    }

    @Override
    public void onFailure(OkHttpException e) {
        // The HTTP error code is passed through unchanged.
        callback.onFailure(new QuaririaException(e.getErrorCode()));
    }


}
