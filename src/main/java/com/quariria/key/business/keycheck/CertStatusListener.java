/*
 * Receives the answer to the certificate-status request sent by CertStatusRequest, turns it into
 * one boolean in the request's shared results array, and wakes the thread waiting on the request's
 * lock. A parsed list whose first entry has certStatus 1 gives false, any other first entry or an
 * empty list gives true. A parse error gives false, and an HTTP failure gives false except for
 * error code 3100, which gives true.
 */
package com.quariria.key.business.keycheck;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.bean.CertStatusBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;

import java.lang.reflect.Type;
import java.util.List;

final class CertStatusListener implements DisposeDataListener {

    private CertStatusRequest request;


    CertStatusListener(CertStatusRequest request) {
        this.request = request;
    }

    @Override
    public final void onSuccess(Object responseObj) {
        String ret = ((SimpleResponse) responseObj).getClearJson();

        LogUtils.v(KeyStatusChecker.TAG, "获取证书状态结果：" + ret);
        // An empty body stores false and wakes the waiter at once; parsing is still attempted
        // afterwards.
        if (TextUtils.isEmpty(ret)) {
            request.results[0] = false;
            synchronized (request.lock) {
                request.lock.notifyAll();
            }
        }

        try {
            // The TypeToken subclass keeps the generic List<CertStatusBean> type that Gson needs
            // to build typed elements.
            Type beanListType = new CertStatusTypeToken(this).getType();
            Gson gson = new GsonBuilder().create();
            List<CertStatusBean> statusList = gson.fromJson(ret, beanListType);
            int statusSize = statusList.size();
            if (statusSize > 0) {
                CertStatusBean status = statusList.get(0);
                // Only the first entry decides: certStatus 1 stores false, while 0 or 2 would
                // store true.
                request.results[0] = (status.certStatus != 1);
            } else {
                request.results[0] = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            request.results[0] = false;
        }

        // results[0] is written before notifying, so the thread waking in isCertValid reads the
        // final verdict.
        synchronized (request.lock) {
            request.lock.notifyAll();
        }
    }

    @Override
    public final void onFailure(OkHttpException exception) {
        // Error code 3100 is treated like a passing status; every other failure code stores false.
        if (exception.getErrorCode() == 3100) {
            request.results[0] = true;
        } else {
            request.results[0] = false;
        }

        synchronized (request.lock) {
            request.lock.notifyAll();
        }
    }
}
