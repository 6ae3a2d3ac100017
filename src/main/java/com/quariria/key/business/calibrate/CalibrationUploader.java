/*
 * Sends calibration data for one vehicle over BLE and reports the vehicle's answer through a
 * callback. uploadCalibration first decides whether the user counts as the owner, from the
 * certificate subject under key policy 2 or from the crypto session's owner type otherwise. It
 * then fills a plain or a PKI calibration request with the same fields and sends it through the
 * sender registered for the VIN. Write failures map to error 3002, protocol failures wrap the
 * BleFailure, and any received response counts as success. Each outcome also logs one analytics
 * event whose state is 1 for success and 0 for failure.
 */
package com.quariria.key.business.calibrate;

import android.os.Build;
import android.text.TextUtils;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendMultiCalibrationResponse;
import com.quariria.key.ble.bean.recv.BleSendMultiCalibrationResponse;
import com.quariria.key.ble.bean.send.BlePKISendMultiCalibrationRequest;
import com.quariria.key.ble.bean.send.BleSendMultiCalibrationRequest;
import com.quariria.key.ble.receive.BleProtocolCallback;
import com.quariria.key.ble.receive.BleRequestSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.cache.AccountCacheManager;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.analytics.tracker.AnalyticsTracker;
import com.quariria.key.components.dependence.ble.failure.BleFailure;
import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.write.exception.BleWriteException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.pki.cert.bean.CertificateInfo;
import com.quariria.key.request.BleRequestRegistry;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.StringUtils;

/**
 * 标定数据上传器
 */
public final class CalibrationUploader {

    /**
     * Holds the most recent callback. The request callbacks use the callback passed to their own
     * uploadCalibration call, so each request's outcome goes to its own caller.
     */
    QuaririaCallback callback;

    /**
     * 上传标定数据到车端
     *
     * @param calibrateData 十六进制标定数据
     * @param prop          车辆信息
     * @param token         标定令牌
     * @param callback      回调
     */
    public final void uploadCalibration(String calibrateData, QuaririaVehicleProperty prop,
                                        String token, final QuaririaCallback callback) {
        // Each call overwrites this field, so it only ever reflects the latest caller.
        this.callback = callback;

        // The same VIN is used to look up the certificate, the request sender and the connection,
        // and is also recorded in the cache and the analytics events.
        final String vin = prop.getVin();

        LogUtils.i(MultiCalibrateHelper.class, "MultiCalibrateHelper : ----------prepareMultiCalibration token = " + token
                + ", calibrateData is " + calibrateData);

        // True when the user is treated as the car owner; it decides the user type byte sent to
        // the vehicle.
        boolean isPki;
        //PKI策略下从证书判断是否车主 , 好友证书(CN=DIGK.FRND)不是车主
        boolean isDefinePki = prop != null && prop.getVehicleSecureKeyPolicy() == 2;
        if (isDefinePki) {
            // Under policy 2 the user counts as owner only if a certificate exists for a non-empty
            // VIN; a missing certificate or an empty VIN leaves this false.
            isPki = false;
            if (!StringUtils.isEmpty(prop.getVin())) {
                CertificateInfo certificateInfo =
                        CryptoSession.getInstance().getCertificate(prop.getVin());
                if (certificateInfo != null) {
                    // For example, a certificate whose subject contains "CN=DIGK.FRND" gives isPki
                    // false, and so user type 2.
                    isPki = !certificateInfo.subject.contains(
                            "CN=DIGK.FRND");
                }
            }
        } else {
            // Under every other policy, ownership comes only from the crypto session reporting
            // owner type 1 for this VIN.
            isPki = CryptoSession.getInstance().getOwnerType(prop.getVin()) == 1;
        }


        // Owner maps to 1 and non-owner to 2; the value is cast to a byte for the request.
        int isCarOwner = isPki ? 1 : 2;

        String account = AccountCacheManager.getInstance().getAccount(InitBusiness.getContext()).getPhoneNumber();
        // Only the last 11 characters are kept, so a 14-character number loses its first 3. The
        // stored phone number must have at least 11 characters, or substring throws.
        String phone = account.substring(account.length() - 11);

        //PKI策略使用PKI标定请求
        boolean isDefinePkiPolicy = prop != null && prop.getVehicleSecureKeyPolicy() == 2;
        // Both branches fill the same fields and differ only in the request and response classes.
        // Only this non-PKI branch caches the uploaded data after a success.
        if (!isDefinePkiPolicy) {
            final BleSendMultiCalibrationRequest bleSendMultiCalibrationRequest = new BleSendMultiCalibrationRequest();
            bleSendMultiCalibrationRequest.setVin(vin);
            bleSendMultiCalibrationRequest.setPhone(phone);
            bleSendMultiCalibrationRequest.setUserType((byte) isCarOwner);
            bleSendMultiCalibrationRequest.setUserPermission((byte) 0x00);
            bleSendMultiCalibrationRequest.setBrand(Build.BRAND);
            bleSendMultiCalibrationRequest.setModel(Build.MODEL);
            // calibrateData arrives as hexadecimal text and is sent as the bytes it encodes.
            bleSendMultiCalibrationRequest.setCalibrateParam(ByteTools.hexStringToBytes(calibrateData));
            bleSendMultiCalibrationRequest.setToken(token);

            // The request goes through the BleRequestSender registered for this VIN. The connect
            // info comes from the connection pool, or is null when the VIN is empty.
            LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration()");
            ((BleRequestSender) BleRequestRegistry.getInstance().get(vin)).sendRequest(
                    !TextUtils.isEmpty(vin) ? ((BleBizConnector) BleManager.getConnectionPool().get(vin)).getConnectInfo() : null,
                    bleSendMultiCalibrationRequest,
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int retryCount, int requestType, byte[] data) {
                            // A successful write only means the request left the phone; success is
                            // reported later, from the protocol callback.
                            LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration onWriteSuccess");
                        }

                        @Override
                        public void onWriteFailure(BleWriteException exception) {
                            LogUtils.e(MultiCalibrateHelper.class, "uploadMultipleCalibration onWriteFailure() exception:" + exception);

                            // A null exception is still recorded, with code -1.
                            int ex_code = exception == null ? -1 : exception.getCode();
                            String ex_msg = exception == null ? "" : exception.getErrorMessage();
                            AnalyticsTracker.getInstance().onEvent("001998001",
                                    new AnalyticsValue().put("vehicle_id", vin)
                                            .put("state", 0).put("error_code", ex_code)
                                            .put("time", AnalyticsTracker.getInstance().getCurrentTime()));

                            if (callback != null) {
                                // Every write failure reaches the caller as error 3002, whatever
                                // the exception's own code is.
                                callback.onError(new QuaririaException(3002));
                            }
                        }
                    },
                    new BleProtocolCallback() {
                        @Override
                        public void onReceive(Object data, BleWholeProtocol originData) {
                            // The response is cast to the plain calibration response type; its
                            // result field is only logged, so any received response leads to
                            // success.
                            BleSendMultiCalibrationResponse info = (BleSendMultiCalibrationResponse) data;

                            LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration onReceive() data.getResult()" + info.getResult());
                            // The uploaded hex data is stored as the last written data for this
                            // VIN and saved before the caller hears of success.
                            BleCalibrateCache.getInstance().init(InitBusiness.getContext())
                                    .setLastWriteData(vin, calibrateData)
                                    .onSave(InitBusiness.getContext());

                            AnalyticsTracker.getInstance().onEvent("001998001",
                                    new AnalyticsValue().put("vehicle_id", vin)
                                            .put("state", 1).put("error_code", 0)
                                            .put("time", AnalyticsTracker.getInstance().getCurrentTime()));

                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onFail(BleFailure failure) {
                            LogUtils.e(MultiCalibrateHelper.class, "uploadMultipleCalibration onFail(), exception:" + failure);

                            // The failure's own error code is recorded here. Unlike
                            // onWriteFailure, there is no null check on the failure before reading
                            // it.
                            AnalyticsTracker.getInstance().onEvent("001998001",
                                    new AnalyticsValue().put("vehicle_id", vin)
                                            .put("state", 0).put("error_code", failure.getErrorCode())
                                            .put("time", AnalyticsTracker.getInstance().getCurrentTime()));

                            if (callback != null) {
                                // Protocol-level failures keep the BleFailure inside the
                                // QuaririaException instead of mapping to 3002.
                                callback.onError(new QuaririaException(failure));
                            }
                        }
                    });
        } else {
            // PKI variant of the request above, built from the same VIN, phone, user type,
            // permission, device brand and model, calibration bytes and token.
            final BlePKISendMultiCalibrationRequest bleSendMultiPKICalibrationRequest = new BlePKISendMultiCalibrationRequest();
            bleSendMultiPKICalibrationRequest.setVin(vin);
            bleSendMultiPKICalibrationRequest.setPhone(phone);
            bleSendMultiPKICalibrationRequest.setUserType((byte) isCarOwner);
            bleSendMultiPKICalibrationRequest.setUserPermission((byte) 0x00);
            bleSendMultiPKICalibrationRequest.setBrand(Build.BRAND);
            bleSendMultiPKICalibrationRequest.setModel(Build.MODEL);
            bleSendMultiPKICalibrationRequest.setCalibrateParam(ByteTools.hexStringToBytes(calibrateData));
            bleSendMultiPKICalibrationRequest.setToken(token);

            // Sent through the same per-VIN sender and connection lookup as the non-PKI request.
            LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration()");
            ((BleRequestSender) BleRequestRegistry.getInstance().get(vin)).sendRequest(
                    !TextUtils.isEmpty(vin) ? ((BleBizConnector) BleManager.getConnectionPool().get(vin)).getConnectInfo() : null,
                    bleSendMultiPKICalibrationRequest,
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int retryCount, int requestType, byte[] data) {
                            LogUtils.d(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onWriteSuccess");
                        }

                        @Override
                        public void onWriteFailure(BleWriteException exception) {
                            LogUtils.e(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onWriteFailure() exception:" + exception);

                            // The error code is derived inline, with -1 when the exception is
                            // null, matching the non-PKI branch.
                            AnalyticsTracker.getInstance().onEvent("001998001",
                                    new AnalyticsValue().put("vehicle_id", vin)
                                            .put("state", 0).put("error_code", exception == null ? -1 : exception.getCode())
                                            .put("time", AnalyticsTracker.getInstance().getCurrentTime()));

                            if (callback != null) {
                                // As in the non-PKI branch, write failures map to error 3002.
                                callback.onError(new QuaririaException(3002));
                            }
                        }
                    },
                    new BleProtocolCallback() {
                        @Override
                        public void onReceive(Object data, BleWholeProtocol originData) {
                            // The result field is only logged. Unlike the non-PKI branch, nothing
                            // is written to BleCalibrateCache before success is reported.
                            BlePKISendMultiCalibrationResponse info = (BlePKISendMultiCalibrationResponse) data;
                            LogUtils.d(MultiCalibrateHelper.class,
                                    "uploadPKIMultipleCalibration onReceive() data.getResult()" + info.getResult());
                            AnalyticsTracker.getInstance().onEvent("001998001",
                                    new AnalyticsValue().put("vehicle_id", vin)
                                            .put("state", 1).put("error_code", 0)
                                            .put("time", AnalyticsTracker.getInstance().getCurrentTime()));

                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onFail(BleFailure failure) {
                            LogUtils.e(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onFail(), exception:" + failure);

                            // The failure's error code goes into the analytics event, and the
                            // failure itself is wrapped in the exception passed to the caller.
                            AnalyticsTracker.getInstance().onEvent("001998001",
                                    new AnalyticsValue().put("vehicle_id", vin)
                                            .put("state", 0).put("error_code", failure.getErrorCode())
                                            .put("time", AnalyticsTracker.getInstance().getCurrentTime()));

                            if (callback != null) {
                                callback.onError(new QuaririaException(failure));
                            }

                        }
                    });

        }

    }
}
