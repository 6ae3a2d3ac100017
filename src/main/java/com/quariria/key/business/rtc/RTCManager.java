/*
 * Sets a vehicle's real-time clock in two legs, reporting the outcome through Callback. calibrate
 * stores the callback and BLE channel in fields and starts analytics timing. When the configured
 * type is BLE, it first asks the device for a random value and device time, then posts
 * fetchRtcTime with them. Otherwise it calls fetchRtcTime directly with empty strings.
 * fetchRtcTime fetches the time from the server, writes it to the device over the stored channel,
 * and logs an analytics event with the elapsed time. Because both legs read the fields, a new
 * calibrate on the same instance redirects any unfinished calibration's results to the newer
 * callback.
 */
package com.quariria.key.business.rtc;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleGetRTCRandomResponse;
import com.quariria.key.ble.bean.recv.BleSetRTCResponse;
import com.quariria.key.ble.bean.send.BleGetRTCRandomRequest;
import com.quariria.key.ble.bean.send.BleSetRTCRequest;
import com.quariria.key.ble.receive.BleProtocolCallback;
import com.quariria.key.ble.receive.BleRequestSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.dependence.analytics.tracking.AnalyticsTracker;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.data.BleCallbackHolder;
import com.quariria.key.components.dependence.ble.core.exception.BleWriteException;
import com.quariria.key.components.dependence.ble.failure.BleFailure;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.RTCRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.RtcTimeBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.registry.BleRequestRegistry;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;

public final class RTCManager {

    /**
     * Package-private and replaced on every calibrate; the inner callbacks and fetchRtcTime read
     * this field at the time they fire, not the argument passed in.
     */
    Callback callback;
    /**
     * Written only by calibrate and read by fetchRtcTime to send the set-time request, so
     * fetchRtcTime depends on a prior calibrate.
     */
    private BleCallbackHolder channel;

    /**
     * 采用Ble通信方式获取随机数
     */
    private static final int RTC_CALIBRATE_TYPE_BLE = 3;
    /**
     * onSuccess2 gets the VIN and the phone's clock in milliseconds at the moment the device
     * confirms, not the server time.
     */
    public interface Callback {

        void onSuccess2(String carVin,long rtcTime);

        void onError(QuaririaException quaririaException);
    }

    /**
     * A null callback throws before any state changes. A null channel reports 3000 and returns
     * before timing starts. In that case the new callback is kept but the old channel stays.
     */
    public final void calibrate(final String carVin, BleCallbackHolder channel, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        } else {
            this.callback = callback;
        }
        if (channel == null) {
            this.callback.onError(new QuaririaException(3000));
            return;
        } else {
            this.channel = channel;
        }
        // Started here so the elapsed time later put into analytics spans the BLE random fetch,
        // the server call and the device write.
        AnalyticsTracker.getInstance().startTiming();
        // Only type 3 takes the BLE leg; any other configured value skips straight to the server
        // without a random value.
        if (SDKConfigManager.getRtcCalibrateType() == RTC_CALIBRATE_TYPE_BLE) {
            final BleGetRTCRandomRequest bleGetRTCRandomRequest = new BleGetRTCRandomRequest();
            bleGetRTCRandomRequest.setVin(carVin);
            ((BleRequestSender) BleRequestRegistry.getSenders().get(carVin)).sendRequest(channel, bleGetRTCRandomRequest, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(final int total, final int current, final byte[] justWrite) {
                    // A successful write is only logged; success or failure of the exchange is
                    // decided in onReceive or onFail.
                    LogUtils.i("RTCManager", "getRtcRandom onWriteSuccess() justWrite:" + ByteTools.hexBytes2String(justWrite));
                }

                @Override
                public void onWriteFailure(BleWriteException exception) {
                    LogUtils.i("RTCManager", "getRtcRandom onWriteFailure() exception:" + exception);
                    // Write failure on the random request maps to 3002.
                    RTCManager.this.callback.onError(new QuaririaException(3002));
                }
            }, new BleProtocolCallback() {
                @Override
                public void onReceive(Object data, BleWholeProtocol protocol) {
                    // The cast assumes the registry routes a BleGetRTCRandomResponse here; any
                    // other type would throw ClassCastException.
                    final BleGetRTCRandomResponse response = (BleGetRTCRandomResponse) data;
                    LogUtils.i("RTCManager", "getRtcRandom " + "onReceive() data:" + response + ",onReceivePack:"
                            + protocol);
                    if (response.isSuccess()) {
                        // fetchRtcTime is posted through MainHandler rather than called inline.
                        // The device's random value and time become rand and bleRTC in the server
                        // request.
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                fetchRtcTime(carVin, response.getRandom(), response.getTime());
                            }
                        });

                    } else {
                        // A device refusal and a transport failure (onFail below) both report
                        // 5114, so the caller cannot tell them apart.
                        RTCManager.this.callback.onError(new QuaririaException(5114));
                    }
                }

                @Override
                public void onFail(BleFailure bleFailure) {
                    LogUtils.i("RTCManager", "getRtcRandom "
                            + " onFail() exception:" + bleFailure);
                    RTCManager.this.callback.onError(new QuaririaException(5114));
                }
            });
        } else {
            //不带随机数，直接请求服务器时间
            fetchRtcTime(carVin, "", "");
        }

    }

    /**
     * rand and bleRTC are both empty strings when the BLE leg was skipped. With no network it
     * reports 4000 without sending anything.
     */
    void fetchRtcTime(final String carVin, String rand, String bleRTC) {
        if (!NetTool.isNetOK(InitBusiness.getContext())) {
            callback.onError(new QuaririaException(4000));
        } else {
            RequestCenter.requestRTCTime(new RTCRequest(carVin, rand, bleRTC), new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    final SimpleResponse simpleResponse = (SimpleResponse) responseObj;
                    LogUtils.d("RTCManager", "requestRTCTime : onSuccess()");
                    // A null or empty body means no time to write, reported as 3003.
                    String clearText = simpleResponse.getClearJson();
                    if (TextUtils.isEmpty(clearText)) {
                        LogUtils.d("RTCManager", "Failed to download rtc time：res data is null");
                        callback.onError(new QuaririaException(3003));
                    } else {
                        try {
                            Gson gson = new Gson();
                            // A malformed body makes Gson throw; a body of JSON null yields a null
                            // bean, and calling getRtcTime on it throws. The catch below maps both
                            // cases to 3003.
                            RtcTimeBean rtcTimeBean = gson.fromJson(clearText, RtcTimeBean.class);
                            final String rtcTime = rtcTimeBean.getRtcTime();
                            LogUtils.d("RTCManager", "requestRTCTime : onSuccess() rtcTime:" + rtcTime);
                            if (StringUtils.isEmpty(rtcTime)) {
                                LogUtils.d("RTCManager", "requestRTCTime:onSuccess rtcTime is null or empty...");
                                callback.onError(new QuaririaException(3003));
                            } else {
                                BleSetRTCRequest request = new BleSetRTCRequest();
                                // The server's time string is forwarded to the device unchanged,
                                // with no parsing or validation here.
                                request.setRtcTime(rtcTime);
                                ((BleRequestSender) BleRequestRegistry.getSenders().get(carVin)).sendRequest(channel, request, new BleWriteCallback() {
                                    @Override
                                    public void onWriteSuccess(final int total, final int current, final byte[] justWrite) {
                                        LogUtils.i("RTCManager", "writeRtcTimeToBle onWriteSuccess() justWrite:" + ByteTools.hexBytes2String(justWrite));
                                    }

                                    @Override
                                    public void onWriteFailure(BleWriteException exception) {
                                        LogUtils.i("RTCManager", "writeRtcTimeToBle onWriteFailure() exception:" + exception);
                                        callback.onError(new QuaririaException(3002));
                                    }
                                }, new BleProtocolCallback() {
                                    @Override
                                    public void onReceive(Object data, BleWholeProtocol protocol) {
                                        BleSetRTCResponse response = (BleSetRTCResponse) data;
                                        LogUtils.i("RTCManager", "writeRtcTimeToBle onReceive() data:" + response + ",onReceivePack:" + protocol);
                                        // A refusal is logged as state 0 with code 5114 and a
                                        // confirmation as state 1 with code 0. Both carry the time
                                        // elapsed since startTiming.
                                        if (!response.isSuccess()) {
                                            AnalyticsTracker.getInstance().track("001014006", new AnalyticsValue().put("vehicle_id", carVin).put("state", 0).put("error_code", 5114)
                                                    .put("time", AnalyticsTracker.getInstance().getElapsedTime()));
                                            callback.onError(new QuaririaException(5114));
                                            return;
                                        }
                                        AnalyticsTracker.getInstance().track("001014006", new AnalyticsValue().put("vehicle_id", carVin).put("state", 1).put("error_code", 0)
                                                .put("time", AnalyticsTracker.getInstance().getElapsedTime()));
                                        // The reported time is the phone's clock at confirmation,
                                        // not the rtcTime sent to the device.
                                        callback.onSuccess2(carVin, System.currentTimeMillis());
                                    }

                                    @Override
                                    public void onFail(BleFailure bleFailure) {
                                        LogUtils.i("RTCManager", "writeRtcTimeToBle "
                                                + " onFail() exception:" + bleFailure);
                                        AnalyticsTracker.getInstance().track("001014006", new AnalyticsValue().put("vehicle_id", carVin).put("state", 0).put("error_code", bleFailure.getErrorCode()).put("time",
                                                AnalyticsTracker.getInstance().getElapsedTime()));
                                        // Unlike the random-request leg, this failure forwards the
                                        // BLE failure's own code and message instead of mapping to
                                        // 5114.
                                        callback.onError(new QuaririaException(bleFailure.getErrorCode(), bleFailure.getErrorMessage()));
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Also catches exceptions thrown synchronously by the lookup and
                            // sendRequest; every such case is reported as 3003.
                            callback.onError(new QuaririaException(3003));
                        }
                    }
                }

                @Override
                public void onFailure(OkHttpException failureEvent) {
                    LogUtils.d("RTCManager", "Failed to download rtc time：" + failureEvent);
                    // An HTTP failure forwards the OkHttpException's own error code.
                    callback.onError(new QuaririaException(failureEvent.getErrorCode()));
                }
            });
        }
    }
}
