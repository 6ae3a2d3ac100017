/*
 * Exposes three physical-card operations: listing a user's cards, reporting a card lost, and
 * cancelling that report. Each call starts its own background thread, which builds a request
 * object, runs it synchronously, and copies the returned code and message into an NfcApiResponse.
 * The response then goes to the wrapper from getMainResultCallback. That wrapper logs the raw
 * response as JSON, then posts through MainHandler a step that maps the code and message through
 * NfcErrorCode before invoking the caller's callback.
 */
package com.quariria.key.nfc.pyhsical;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.PhysicalCardBean;
import com.quariria.key.nfc.interanl.dk.request.CancelReportLossRequest;
import com.quariria.key.nfc.interanl.dk.request.PhysicalCardListQuery;
import com.quariria.key.nfc.interanl.dk.request.ReportLossRequest;
import com.quariria.key.nfc.utils.NfcErrorCode;
import com.quariria.key.tools.MainHandler;

import java.util.List;

/**
 * <pre>
 * @Desc: 物理卡 公共接口
 * </pre>
 */
@Keep
public class QuaririaPhysicalNfc {
    /**
     * 查询NFC key集合
     *
     * @param callback 结果回调
     */
    public void queryNfcKeyList(final String userId, final QuaririaNfcCallback callback) {
        // Each call gets a new thread that is neither pooled nor cancelled here, so the callback
        // fires whenever the blocking query returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // query() blocks this worker thread; the card list from getResult is attached
                // whatever the code says, so callers should check the code before trusting the
                // list.
                Response<List<PhysicalCardBean>> response = new PhysicalCardListQuery(userId).query();
                NfcApiResponse apiResponse = new NfcApiResponse(response.getCode(), response.getMessage());
                apiResponse.setPhysicalCardLists(response.getResult());
                getMainResultCallback(callback).onResult(apiResponse);
            }
        }).start();
    }

    /**
     * 挂失实体卡
     *
     * @param cardNo   卡号
     * @param callback 处理结果回调
     */
    public void reportLossPhysicalKey(final String cardNo, final QuaririaNfcCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A loss report carries no payload, so only the code and message are forwarded;
                // the cancel path below does the same.
                Response<Object> response = new ReportLossRequest(cardNo).reportLoss();
                NfcApiResponse apiResponse = new NfcApiResponse(response.getCode(), response.getMessage());
                getMainResultCallback(callback).onResult(apiResponse);
            }
        }).start();
    }

    /**
     * 解挂失实体卡
     *
     * @param cardNo   卡号
     * @param callback 处理结果回调
     */
    public void cancelReportLossPhysicalKey(final String cardNo, final QuaririaNfcCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<Object> response = new CancelReportLossRequest(cardNo).cancelReportLoss();
                NfcApiResponse apiResponse = new NfcApiResponse(response.getCode(), response.getMessage());
                getMainResultCallback(callback).onResult(apiResponse);
            }
        }).start();
    }

    /**
     * 执行结果回调，回调会转化到主线程
     *
     * @param callback callback
     */
    protected QuaririaNfcCallback getMainResultCallback(final QuaririaNfcCallback callback) {
        // Protected so subclasses can replace the delivery path. The wrapper's onResult runs on
        // whatever thread calls it, here the worker; only the translation and the caller's
        // callback go into the posted runnable.
        return new QuaririaNfcCallback() {
            @Override
            public void onResult(final NfcApiResponse response) {
                // Serialised before the post and before translation, so the log shows the code and
                // message exactly as the request returned them.
                LogUtils.i(this, "原始执行结果：" + new Gson().toJson(response));
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The same NfcApiResponse object is rewritten in place with the translated
                        // code and message, so the caller never sees the raw pair.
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
