/*
 * Completes a certificate send after its vehicle info upload by turning the server's answer into
 * one call on the caller's QuaririaCallback.
 */
package com.quariria.key.cert;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class VehicleInfoUploadListener implements DisposeDataListener {

    private VehicleInfoUploader uploader;
    private QuaririaCallback callback;

    VehicleInfoUploadListener(VehicleInfoUploader uploader, QuaririaCallback callback) {
        this.uploader = uploader;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object responseObj) {
        SimpleResponse response = (SimpleResponse) responseObj;
        // Only server code 0 is success. Any other code becomes the QuaririaException code.
        if (response.getCode() == 0) {
            LogUtils.d(VehicleInfoUploader.TAG, "upload vehicle info success!");
            // This ends the whole send flow started in CertSender's upload branch.
            callback.onSuccess();
        } else {
            callback.onError(new QuaririaException(response.getCode()));
        }
    }

    @Override
    public void onFailure(OkHttpException e) {
        LogUtils.d(VehicleInfoUploader.TAG, "upload vehicle info failure!");
        // Transport-level failures pass the OkHttpException's error code through instead of a
        // server code.
        callback.onError(new QuaririaException(e.getErrorCode()));
    }


}
