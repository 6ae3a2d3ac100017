/*
 * Declares the four NFC key operations each service variant implements, plus two shared helpers.
 * One helper checks preconditions before any work starts. The other wraps the caller's callback so
 * results are delivered on the main thread with their code and message normalized. SimNfcService
 * runs the check first and, on failure, passes its response straight to the wrapped callback. On
 * success it starts a task that reports through that same wrapper.
 */
package com.quariria.key.nfc.interanl;

import com.google.gson.Gson;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.delegate.SdkInitProvider;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.utils.NfcErrorCode;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.tools.NetTool;

import java.util.Map;

public abstract class BaseNfcService {

    /**
     * check can use NFC key
     */
    public abstract void canAddKey(Map<String, String> input, QuaririaNfcCallback callback);

    /**
     * enable a new NFC key
     */
    public abstract void addKey(Map<String, String> input, QuaririaNfcCallback callback);

    /**
     * delete a nfc key
     */
    public abstract void deleteKey(Map<String, String> input, QuaririaNfcCallback callback);

    /**
     * query key information
     */
    public abstract void getKeyInfo(Map<String, String> input, QuaririaNfcCallback callback);

    /**
     * check nfc function conditions
     */
    protected NfcApiResponse checkPreconditions() {
        // The checks run in order and return early. An uninitialized SDK reports 20007 even when
        // the network is also down. Only after that is connectivity checked, reporting 20006. If
        // both pass, the response comes back untouched in its default state, so callers set a
        // success code themselves.
        NfcApiResponse response = new NfcApiResponse();
        if (!InitBusiness.isInitialized()) {
            response.setCode(20007);
            return response;
        }

        if (!NetTool.isNetOK(SdkInitProvider.getAppContext())) {
            response.setCode(20006);
            return response;
        }
        return response;
    }

    /**
     * wrapper callback
     */
    protected final QuaririaNfcCallback wrapCallback(final QuaririaNfcCallback callback) {
        // A new wrapper is built on each call. It logs the raw response as JSON on the reporting
        // thread, then posts delivery to the main thread.
        return new QuaririaNfcCallback() {
            @Override
            public final void onResult(final NfcApiResponse response) {
                LogUtils.i(this, "原始执行结果：" + new Gson().toJson(response));
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public final void run() {
                        // The code and message are rewritten in place on the same response object
                        // the task built. This happens on the main thread, just before the
                        // caller's callback runs.
                        NfcErrorCode.ErrorInfo info = NfcErrorCode.getErrorMsg(response.getCode(), response.getMessage());
                        response.setCode(info.code);
                        response.setMessage(info.message);
                        callback.onResult(response);
                    }
                });

            }
        };
    }
}
