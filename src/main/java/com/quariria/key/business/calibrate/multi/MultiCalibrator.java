/*
 * Runs one multi-module Bluetooth calibration per VIN through a process-wide singleton guarded by
 * a calibrating flag. startCalibrate checks the preconditions, the connection and, for advertising
 * type 3, the broadcast state. It then arms a timeout with code 1400 and sends either a PKI or a
 * plain calibration request over the vehicle's BLE sender. Write failures, protocol failures,
 * vehicle result codes and the timeout all end in notifyError or a success callback, and each of
 * these clears the flag. The first outcome cancels timeout 1400, except a timeout itself, whose
 * error goes out without a cancel.
 */
package com.quariria.key.business.calibrate.multi;

import android.text.TextUtils;

import com.quariria.key.ble.BleManager;
import com.quariria.key.ble.advertise.BleAdvertiser;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleMultiCalibrationResponse;
import com.quariria.key.ble.bean.recv.BlePKIMultiCalibrationResponse;
import com.quariria.key.ble.bean.send.BleMultiCalibrationRequest;
import com.quariria.key.ble.bean.send.BlePKIMultiCalibrationRequest;
import com.quariria.key.ble.receive.BleProtocolCallback;
import com.quariria.key.ble.receive.BleRequestSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.registry.BusinessRegistry;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.check.condition.PreconditionChecker;
import com.quariria.key.compat.stone.business.timeout.CalibrateTimeoutManager;
import com.quariria.key.compat.stone.business.timeout.TimeoutRequest;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.exception.BleWriteException;
import com.quariria.key.components.dependence.ble.result.BleFailure;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.connection.BleConnectionPool;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.request.BleRequestRegistry;
import com.quariria.key.tools.DKString;
import com.quariria.security.log.EngineLog;

/**
 * 实现多模蓝牙校准
 */
public final class MultiCalibrator {

    private static MultiCalibrator instance = new MultiCalibrator();

    private MultiCalibrator() {
    }

    public static MultiCalibrator getInstance() {
        return instance;
    }

    private String vin;
    /**
     * True from the start of a request until one of the outcomes clears it; it blocks overlapping
     * calls.
     */
    private boolean calibrating = false;

    private QuaririaCallback callback;
    private EngineLog.ScanCallback vckCallback;

    /**
     * Returns 3001 if a calibration is already running, 1 after reporting a failed check through
     * the callback, and 0 once a request is sent. A return of 0 means only that the request was
     * sent; the result arrives through the callback.
     */
    public final int startCalibrate(String vin, QuaririaCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        LogUtils.d(this, "准备进行多模块蓝牙校准:" + DKString.captchaString(vin));
        // Checked before callback and vin are replaced, so a rejected second call leaves the
        // running request's callback in place.
        if (calibrating) {
            LogUtils.e(this, "多模块蓝牙正在校准，请勿重复调用");
            return 3001;
        }
        this.callback = callback;
        this.vin = vin;
        // Set before the checks; every early return below goes through notifyError, which clears
        // it again.
        calibrating = true;
        QuaririaException exception = new PreconditionChecker().forVin(vin).requireBle().requireNetwork().requireKey().check(InitBusiness.getContext());
        if (exception != null) {
            notifyError(exception);
            return 1;
        }

        VehicleConnector connector = BusinessRegistry.getConnectors().get(vin);
        if (!connector.isConnected()) {
            notifyError(new QuaririaException(4006));
            return 1;
        }

        // Advertising type 3 additionally requires the SDK's own BLE broadcast to be on, reported
        // as error 4009.
        if (SDKConfigManager.getBleAdvertisingType() == 3) {
            if (!BleAdvertiser.getInstance().isBroadcasting()) {
                notifyError(new QuaririaException(4009, "SDK蓝牙广播未开启，无法进行校准"));
                return 1;
            }
        }

        TimeoutRequest request = new TimeoutRequest();
        // Code 1400 is the key used by every later cancelTimeout call; it must match, or the
        // timeout fires after a result has already been reported.
        request.setTimeoutCallback(timeoutCallback).setCode(1400).start();
        CalibrateTimeoutManager.getInstance().startTimeout(request);

        QuaririaVehicleProperty vehicleProperty = BusinessRegistry.getConnectors().get(vin).getVehicleProperty();
        // Secure key policy 2 selects the PKI request and listener; a missing vehicle property
        // falls back to the plain request.
        boolean usePki = vehicleProperty != null && vehicleProperty.getVehicleSecureKeyPolicy() == 2;
        if (usePki) {
            BlePKIMultiCalibrationRequest pkiCalibrationRequest = new BlePKIMultiCalibrationRequest();
            pkiCalibrationRequest.setVin(vin);
            BleRequestSender sender = BleRequestRegistry.getSenders().get(vin);
            BleConnectionPool connectionPool = BleManager.getInstance();
            // The connection info is looked up only for a non-empty VIN; otherwise null is passed
            // to the sender.
            sender.send(!TextUtils.isEmpty(vin) ? connectionPool.get(vin).getConnectInfo() : null, pkiCalibrationRequest, writeListener, pkiCalibrateListener);

        } else {
            BleMultiCalibrationRequest multiCalibrationRequest = new BleMultiCalibrationRequest();
            multiCalibrationRequest.setVin(vin);
            BleRequestSender sender = BleRequestRegistry.getSenders().get(vin);
            BleConnectionPool connectionPool = BleManager.getInstance();
            sender.send(!TextUtils.isEmpty(vin) ? connectionPool.get(vin).getConnectInfo() : null, multiCalibrationRequest, writeListener, calibrateListener);
        }
        return 0;
    }

    /**
     * Only a write failure ends the request here; a write success just logs and leaves the timeout
     * waiting for the vehicle's reply.
     */
    private BleWriteCallback writeListener = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int what, int status, byte[] data) {
            LogUtils.d(this, "bleUserMatch onWriteSuccess --------");
        }

        @Override
        public void onWriteFailure(BleWriteException exception) {
            LogUtils.e(this, "multi calibrate onWriteFailure --------");
            CalibrateTimeoutManager.getInstance().cancelTimeout(1400);
            notifyError(new QuaririaException(9999, "标定失败"));
        }
    };


    /**
     * Maps the vehicle's result code: -13 is success, 90 is an acknowledgement that keeps the
     * timeout running, and 63 or any other value ends with error 7002.
     */
    private BleProtocolCallback calibrateListener = new BleProtocolCallback<BleMultiCalibrationResponse>() {
        @Override
        public void onFail(BleFailure failure) {
            LogUtils.e(this, "多模块蓝牙校准失败");
            notifyError(new QuaririaException(9999, failure.getMessage()));
            CalibrateTimeoutManager.getInstance().cancelTimeout(1400);
        }

        @Override
        public void onReceive(BleMultiCalibrationResponse bleMultiCalibrationResponse, BleWholeProtocol bleWholeProtocol) {
            LogUtils.d(this, "多模块蓝牙校准，结果为：" + bleMultiCalibrationResponse.getResult());
            switch (bleMultiCalibrationResponse.getResult()) {
                case 63:
                    CalibrateTimeoutManager.getInstance().cancelTimeout(1400);
                    notifyError(new QuaririaException(7002));
                    break;
                case -13:
                    CalibrateTimeoutManager.getInstance().cancelTimeout(1400);
                    // The success path also caches calibration type 4 for the VIN, which stops
                    // CalibrateDataTask from overwriting the cache with refreshed data of any type
                    // other than 1.
                    BleCalibrateCache.getInstance().init(InitBusiness.getContext()).setCalibrateDataType(vin, 4).onSave(InitBusiness.getContext());
                    calibrating = false;
                    if (callback != null) {
                        callback.onSuccess();
                    } else if (vckCallback != null) {
                        vckCallback.onSuccess();
                    }
                    break;
                case 90:
                    LogUtils.d(this, "多模块蓝牙校准指令已收到");
                    break;
                default:
                    LogUtils.e(this, "模块蓝牙校准指令结果不对");
                    CalibrateTimeoutManager.getInstance().cancelTimeout(1400);
                    notifyError(new QuaririaException(7002));
                    break;
            }
        }
    };

    /**
     * Same result mapping as calibrateListener, except that success on the PKI path leaves the
     * cached calibration type unchanged.
     */
    private BleProtocolCallback pkiCalibrateListener = new BleProtocolCallback<BlePKIMultiCalibrationResponse>() {
        @Override
        public void onFail(BleFailure failure) {
            LogUtils.e(this, "多模块蓝牙校准失败");
            notifyError(new QuaririaException(9999, failure.getMessage()));
            CalibrateTimeoutManager.getInstance().cancelTimeout(1400);
        }

        @Override
        public void onReceive(BlePKIMultiCalibrationResponse bleMultiCalibrationResponse, BleWholeProtocol bleWholeProtocol) {
            LogUtils.d(this, "多模块蓝牙校准，结果为：" + bleMultiCalibrationResponse.getResult());
            switch (bleMultiCalibrationResponse.getResult()) {
                case 63:
                    CalibrateTimeoutManager.getInstance().cancelTimeout(1400);
                    notifyError(new QuaririaException(7002));
                    break;
                case -13:
                    CalibrateTimeoutManager.getInstance().cancelTimeout(1400);
                    calibrating = false;
                    if (callback != null) {
                        callback.onSuccess();
                    } else if (vckCallback != null) {
                        vckCallback.onSuccess();
                    }
                    break;
                case 90:
                    LogUtils.d(this, "多模块蓝牙校准指令已收到");
                    break;
                default:
                    LogUtils.e(this, "模块蓝牙校准指令结果不对");
                    CalibrateTimeoutManager.getInstance().cancelTimeout(1400);
                    notifyError(new QuaririaException(7002));
                    break;
            }
        }
    };


    /**
     * Fires if no final result arrived before timeout 1400 expired, and reports error 7001.
     */
    private TimeoutRequest.TimeoutCallback timeoutCallback = new TimeoutRequest.TimeoutCallback() {
        @Override
        public void onTimeout() {
            notifyError(new QuaririaException(7001));
        }
    };

    /**
     * Clears the busy flag before calling out, so a callback may start a new calibration. The main
     * callback takes precedence; vckCallback gets a converted exception only when callback is
     * null.
     */
    private void notifyError(QuaririaException e) {
        calibrating = false;
        if (callback != null) {
            callback.onError(e);
        } else if (vckCallback != null) {
            vckCallback.onError(e.toVckException());
        }
    }

}
