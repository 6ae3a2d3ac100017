/*
 * Sends the cached calibration data to the vehicle over BLE and reports the outcome through a
 * caller-supplied callback. If no data is cached, it notifies the global connect listener and
 * reports success without sending. Otherwise the vehicle's secure-key policy selects the PKI
 * request type or the plain one. Both paths decode the hex data, send it through the vin's
 * registered request sender and map write and protocol results onto the callback. Results pass
 * through an internal callback that forwards to whichever callback was stored most recently.
 */
package com.quariria.key.business.calibrate.singlemodule;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.ble.bean.recv.BlePKISendSingleCalibrationResponse;
import com.quariria.key.ble.bean.recv.BleSendSingleCalibrationResponse;
import com.quariria.key.ble.bean.send.BlePKISendSingleCalibrationRequest;
import com.quariria.key.ble.bean.send.BleSendSingleCalibrationRequest;
import com.quariria.key.ble.receive.BleProtocolCallback;
import com.quariria.key.ble.receive.BleRequestSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.registry.BusinessRegistry;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.exception.BleWriteException;
import com.quariria.key.components.dependence.ble.failure.BleFailure;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.pool.BleConnectionPool;
import com.quariria.key.delegate.ConnectGlobalDelegate;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.sender.BleRequestRegistry;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.StringUtils;

/**
 * @brief 标定相关接口
 *
 * <p>
 * 发送标定相关接口
 *
 */
public class CalibrateSender {

    /**
     * Set on each sendCalibration call, and read by the internal callback at the moment a result
     * arrives rather than when the request was sent.
     */
    protected QuaririaCallback callback;

    public CalibrateSender() {
        // The wrapper skips forwarding while no callback is stored. Because it reads the field at
        // call time, a second sendCalibration on the same instance redirects results from an
        // earlier, still-pending request to the new callback.
        internalCallback = new QuaririaCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }

            }

            @Override
            public void onError(QuaririaException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Created once in the constructor and shared by every request this instance sends.
     */
    private QuaririaCallback internalCallback;

    /**
     * 发送标定数据
     * @param vin 车辆vin码
     */
    public final void sendCalibration(String vin, @NonNull QuaririaCallback callback) {
        // Stored before any early return, so the internal callback already points at this caller
        // when responses arrive.
        this.callback = callback;
        String data = BleCalibrateCache.getInstance().init(InitBusiness.getContext()).getCalibrateData();
        // 标定数据为空
        if (StringUtils.isEmpty(data)) {
            // With nothing cached, both listener overloads are told that calibration is needed and
            // the caller gets success immediately. No BLE traffic is sent in this case.
            ConnectGlobalDelegate.getInstance().getListener().onCalibrateRequest();
            ConnectGlobalDelegate.getInstance().getListener().onCalibrateRequest(vin);
            callback.onSuccess();
            return ;
        }

        // Assumes the registry holds a VehicleConnector for this vin. A null property falls
        // through to the plain, non-PKI request below.
        QuaririaVehicleProperty property = ((VehicleConnector)BusinessRegistry.getRegistry().get(vin)).getVehicleProperty();
        // Policy value 2 selects the PKI request and response types. This branch always returns,
        // so the plain request below is sent only for other policies or a null property.
        if (property != null && property.getVehicleSecureKeyPolicy() == 2) {
            QuaririaVehicleProperty property1 = ((VehicleConnector)BusinessRegistry.getRegistry().get(vin)).getVehicleProperty();
            if (property1 != null && property1.getVehicleSecureKeyPolicy() == 2) {
                BlePKISendSingleCalibrationRequest calibrationRequest = new BlePKISendSingleCalibrationRequest();
                // The cached value is a hex string and is converted to raw bytes before being
                // placed in the request.
                calibrationRequest.setParam(vin, ByteTools.hexStringToBytes(data));
                final QuaririaCallback resultCallback = internalCallback;
                LogUtils.d(CalibrateSender.class, "calibration()");
                BleRequestSender sender = (BleRequestSender) BleRequestRegistry.getInstance().get(vin);
                BleConnectionPool connectionPool = BleManager.getConnectionPool();
                // The callback holder comes from the pooled BLE connector for this vin. An empty
                // vin passes null instead, and the sender for that vin comes from the request
                // registry.
                sender.send(!TextUtils.isEmpty(vin) ? ((BleBizConnector) connectionPool.get(vin)).getCallbackHolder() : null,
                        calibrationRequest, new BleWriteCallback() {
                            @Override
                            public final void onWriteSuccess(int current, int total, byte[] justWrite) {
                                LogUtils.d(CalibrateSender.class, "calibration onWriteSuccess");
                            }

                            @Override
                            public final void onWriteFailure(BleWriteException exception) {
                                LogUtils.e(CalibrateSender.class, "calibration onWriteFailure() exception:" + exception);
                                if (resultCallback != null) {
                                    // The write failure's code and description are carried into
                                    // the QuaririaException.
                                    resultCallback.onError(new QuaririaException(exception.getCode(), exception.getDescription()));
                                }
                            }
                        }, new BleProtocolCallback() {
                            @Override
                            public final void onReceive(Object response, BleWholeProtocol protocol) {
                                // Success is reported whenever a response arrives. The response's
                                // result field is only logged and is not checked.
                                BleBaseResponse calibrationResponse = (BlePKISendSingleCalibrationResponse) response;
                                LogUtils.d(CalibrateSender.class, "calibration onReceive() data.getResult()" + calibrationResponse.getResult());
                                if (resultCallback != null) {
                                    resultCallback.onSuccess();
                                }
                            }

                            @Override
                            public final void onFail(BleFailure failure) {
                                LogUtils.e(CalibrateSender.class, "calibration onFail(),exception:" + failure);
                                if (resultCallback != null) {
                                    // A protocol-level failure, as opposed to a write failure, is
                                    // wrapped whole into the exception.
                                    resultCallback.onError(new QuaririaException(failure));
                                }
                            }
                        });
            }
            return;
        }
        // Plain path, with the same flow as the PKI branch but using the non-PKI request and
        // response types.
        BleSendSingleCalibrationRequest calibrationRequest = new BleSendSingleCalibrationRequest();
        calibrationRequest.setParam(vin, ByteTools.hexStringToBytes(data));
        final QuaririaCallback resultCallback = internalCallback;
        LogUtils.d(CalibrateSender.class, "calibration()");
        BleRequestSender sender = (BleRequestSender) BleRequestRegistry.getInstance().get(vin);
        BleConnectionPool connectionPool = BleManager.getConnectionPool();
        sender.send(!TextUtils.isEmpty(vin) ? ((BleBizConnector) connectionPool.get(vin)).getCallbackHolder() : null,
                calibrationRequest, new BleWriteCallback() {
                    @Override
                    public final void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d(CalibrateSender.class, "calibration onWriteSuccess");
                    }

                    @Override
                    public final void onWriteFailure(BleWriteException exception) {
                        LogUtils.e(CalibrateSender.class, "calibration onWriteFailure() exception:" + exception);
                        if (resultCallback != null) {
                            resultCallback.onError(new QuaririaException(exception.getCode(), exception.getDescription()));
                        }
                    }
                }, new BleProtocolCallback() {
                    @Override
                    public final void onReceive(Object response, BleWholeProtocol protocol) {
                        // As in the PKI branch, any received response counts as success, and its
                        // result is logged only.
                        BleBaseResponse calibrationResponse = (BleSendSingleCalibrationResponse) response;
                        LogUtils.d(CalibrateSender.class, "calibration onReceive() data.getResult()" + calibrationResponse.getResult());
                        if (resultCallback != null) {
                            resultCallback.onSuccess();
                        }
                    }

                    @Override
                    public final void onFail(BleFailure failure) {
                        LogUtils.e(CalibrateSender.class, "calibration onFail(),exception:" + failure);
                        if (resultCallback != null) {
                            resultCallback.onError(new QuaririaException(failure));
                        }
                    }
                });
    }

}
