/*
 * Handles the reply to the shared kpre download that KeyQueryManager.downloadKey starts for every
 * policy other than 1. The clear JSON is parsed into a SharedKeyKpreResponseBean through
 * SharedKpreTypeToken and must carry a non-empty kpre and vin. The certificates for that VIN are
 * then checked, and CertCheckCallback continues with the bean, the certificate info and this
 * listener's callback. Every failure in this class reports 3003, except transport failures, which
 * pass their own code.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.cert.PkiCertDownloader;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.bean.SharedKeyKpreResponseBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.model.cert.info.CertificateInfo;

import java.lang.reflect.Type;

final class SharedKpreListener implements DisposeDataListener {
    SharedKpreListener(KeyQueryManager outer1, QuaririaCallback callback, CertificateInfo certInfo) {
        super();
        this.outer = outer1;
        this.callback = callback;
        this.certInfo = certInfo;
    }

    /**
     * Package-visible so that CertCheckCallback can deliver the final outcome to the caller.
     */
    final QuaririaCallback callback;

    private CertificateInfo certInfo;
    private KeyQueryManager outer;

    @Override
    public void onSuccess(Object response) {

        SimpleResponse simpleResponse = (SimpleResponse) response;
        String responseStr = simpleResponse.getClearJson();

        // logTag is static and is only read through the instance here.
        LogUtils.v(outer.logTag, "获取分享钥匙信息结果：" + responseStr);

        if (TextUtils.isEmpty(responseStr)) {

            final int errorCode = 3003;
            callback.onError(new QuaririaException(errorCode));
            return;
        }

        try {
            final Type type = new SharedKpreTypeToken(this).getType();
            SharedKeyKpreResponseBean bean = new GsonBuilder().create().fromJson(responseStr, type);
            if (null == bean) {
                LogUtils.d(outer.logTag, "下载分享钥匙失败: SharedKeyKpreResponseBean 为空");
                final int errorCode = 3003;
                callback.onError(new QuaririaException(errorCode));
                return;
            }
            if (TextUtils.isEmpty(bean.kpre)) {
                LogUtils.d(outer.logTag, "下载分享钥匙失败: kpre 为空");
                final int errorCode = 3003;
                callback.onError(new QuaririaException(errorCode));
                return;
            }
            if (TextUtils.isEmpty(bean.vin)) {
                final int errorCode = 3003;
                callback.onError(new QuaririaException(errorCode));
                LogUtils.d(outer.logTag, "下载分享钥匙失败:Vin为空");
                return;
            }

            // A caller-supplied CertificateInfo is reused and later filled in by
            // CertCheckCallback; when it is null, a fresh one is made.
            CertificateInfo info = certInfo != null ? certInfo : new CertificateInfo();

            LogUtils.d(this, "check certs by vin:" + bean.vin);

            PkiCertDownloader certDownloader = new PkiCertDownloader();
            certDownloader.ensureCerts(bean.vin, new CertCheckCallback(this, bean, info));

        } catch (Exception e) {

            // Any exception while parsing or starting the certificate check, such as malformed
            // JSON, becomes 3003 after the stack trace is printed.
            e.printStackTrace();
            final int errorCode = 3003;
            callback.onError(new QuaririaException(errorCode));
        }
    }

    @Override
    public void onFailure(OkHttpException exception) {
        final int errorCode = exception.getErrorCode();
        // Only the error code is passed on; unlike the other listeners, this drops the transport's
        // message.
        callback.onError(new QuaririaException(errorCode));
    }
}
