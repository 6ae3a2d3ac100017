/*
 * Runs one step of single-module BLE calibration for a vehicle. It first checks initialization,
 * preconditions and whether the vehicle session allows calibration. It then starts a timeout task
 * whose id depends on the step, sends the calibration request to the vehicle's BLE device and
 * interprets the result code in the response. Success, failure, unexpected results, write failures
 * and receive failures all cancel the step timers and report to the caller. An in-progress result
 * leaves the timer running, so a later response or the timeout decides the outcome. On success,
 * calibration data tied to the 1410 command word is saved to the calibration cache.
 */
package com.quariria.key.business.calibrate.singlemodule;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleSingleCalibrationResponse;
import com.quariria.key.ble.bean.send.BleSingleCalibrationRequest;
import com.quariria.key.ble.receive.BleProtocolCallback;
import com.quariria.key.ble.receive.BleRequestSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleSession;
import com.quariria.key.business.vehicle.VehicleRegistry;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.check.precondition.PreconditionChecker;
import com.quariria.key.compat.stone.business.timeout.TimeoutManager;
import com.quariria.key.compat.stone.business.timeout.TimeoutTask;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.exception.BleWriteException;
import com.quariria.key.components.dependence.ble.error.BleFailure;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.connection.BleConnectionPool;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.registry.BleRequestRegistry;

public final class SingleModuleCalibrator {
    /**
     * Eagerly created; all per-call state lives in locals and in the anonymous callbacks.
     */
    private static SingleModuleCalibrator sSingleModuleCalibrator = new SingleModuleCalibrator();

    private SingleModuleCalibrator() {
    }

    public static SingleModuleCalibrator getInstance() {
        return sSingleModuleCalibrator;
    }

    public final void startCalibration(@NonNull final String vin, int bleCalibrateStep,
                               @NonNull final QuaririaCallback callback) {
        LogUtils.d(this, "bleUserMatch() vin:" + vin + "bleCalibrateStep ===>" + bleCalibrateStep);

        // The checks run in order and return on the first failure: not initialized gives 1010, a
        // non-null precondition exception is passed on as is, and a session that cannot calibrate
        // gives 4006.
        if (!InitBusiness.isInitialized()) {
            callback.onError(new QuaririaException(1010));
            return;
        }

        QuaririaException preException = new PreconditionChecker().getChecker().check(InitBusiness.getContext());
        if (preException != null) {
            callback.onError(preException);
            return;
        }

        // The registry entry for this vin must be a VehicleSession for this cast to succeed.
        if (!((VehicleSession) VehicleRegistry.getInstance().get(vin)).canCalibrate()) {
            callback.onError(new QuaririaException(4006));
            return;
        }

        BleSingleCalibrationRequest bleSingleCalibrationRequest = new BleSingleCalibrationRequest();
        bleSingleCalibrationRequest.setVin(vin);
        bleSingleCalibrationRequest.setCalibrateStep(bleCalibrateStep);
        // Lets the inner callbacks log with the calibrator as the tag, since this inside them
        // refers to the anonymous callback.
        final SingleModuleCalibrator self = this;
        //超时定时器
        TimeoutTask checkTimeTask = new TimeoutTask();
        TimeoutTask configuredTask = checkTimeTask
                .setTimeoutListener(new TimeoutTask.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        LogUtils.d("onTimeout", "bleUserMatch onTimeouts--------");
                        // Every step reports 7001 on timeout; the step-specific code below serves
                        // only as the task id, which clearTimeouts cancels by.
                        callback.onError(new QuaririaException(7001));
                    }
                });
        int timeoutErrorCode = 1;
        // Maps the step to a timer id: steps 1 and 4 use 1408, step 2 uses 1409, steps 3 and 5 use
        // 1410, and step 6 uses 1413. Any other step keeps the id 1, which clearTimeouts does not
        // cancel.
        switch (bleCalibrateStep) {
            case 1:
            case 4: {
                timeoutErrorCode = 1408;
                break;
            }
            case 2: {
                timeoutErrorCode = 1409;
                break;
            }
            case 3:
            case 5: {
                timeoutErrorCode = 1410;
                break;
            }
            case 6: {
                timeoutErrorCode = 1413;
                break;
            }
            default:
                break;
        }
        // The timer is started and registered before the request is sent, so a reply that never
        // arrives is still covered.
        configuredTask.setId(timeoutErrorCode).start();
        TimeoutManager.getInstance().add(checkTimeTask);

        // The sender and the connector are both looked up by vin; an empty vin passes a null
        // device to sendRequest.
        BleRequestSender singleCalibrationSender = (BleRequestSender) BleRequestRegistry.getInstance().get(vin);
        BleConnectionPool bleConnectionPool = BleManager.getConnectionPool();
        singleCalibrationSender.sendRequest(TextUtils.isEmpty(vin) ? null : ((BleBizConnector) bleConnectionPool.get(vin)).getBleDevice(),
                bleSingleCalibrationRequest, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d(this, "bleUserMatch onWriteSuccess --------");
            }

            @Override
            public void onWriteFailure(BleWriteException exception) {
                LogUtils.e(this, "bleUserMatch onWriteFailure --------");
                // Cancelling the timers first means the pending timeout is not left to report 7001
                // in addition to this 9999 error.
                clearTimeouts();
                callback.onError(new QuaririaException(9999));
            }
        }, new BleProtocolCallback() {
            @Override
            public void onReceive(Object data, BleWholeProtocol wholeProtocol) {
                BleSingleCalibrationResponse bleSingleCalibrationResponse = (BleSingleCalibrationResponse) data;
                LogUtils.e(this, "BleOnReceiveCallback onReceive " + bleSingleCalibrationResponse.toString());
                LogUtils.d(self, "分析单模块校准结果");
                int calibrateResult = bleSingleCalibrationResponse.getResult();
                // -13: success, 63: failed, 90: still in progress
                switch (calibrateResult) {
                    case -13:
                        LogUtils.e(self, "单模块校准结果成功");
                        // Data is stored only when the response action equals the command word for
                        // 1410 under the current GATT version; a successful response for any other
                        // action just completes.
                        if (bleSingleCalibrationResponse.getAction() == SpecialCommand.getCommandWord(1410, SDKConfigManager.getGattVersion())) {
                            String calibrationData = bleSingleCalibrationResponse.getCalibrationData();
                            if (!TextUtils.isEmpty(calibrationData)) {
                                // With location type 5, data is saved with type 4 unless the cache
                                // already holds type 1 data, which is then kept. Other location
                                // types save the data without a type argument.
                                if (SDKConfigManager.getBleLocationType() == 5) {
                                    BleCalibrateCache calibrateStorage = BleCalibrateCache.getInstance().init(InitBusiness.getContext());
                                    int calibrateType = calibrateStorage.getCalibrateType();

                                    if (calibrateType == 1) {
                                        LogUtils.i(self, "本地保存的数据是CCD数据，不保存用户校准数据");
                                    } else {
                                        BleCalibrateCache.getInstance().init(InitBusiness.getContext())
                                                .setCalibrateData(vin, 4, calibrationData)
                                                .onSave(InitBusiness.getContext());
                                        LogUtils.d(self, "单模块校准结束，存储数据完成, " + calibrationData);
                                    }
                                } else {
                                    BleCalibrateCache.getInstance().init(InitBusiness.getContext()).setCalibrateData(vin, calibrationData).onSave(InitBusiness.getContext());
                                    LogUtils.d(self, "单模块校准结束，存储数据完成, " + calibrationData);
                                }
                            } else {
                                LogUtils.d(self, "单模块校准结束，但是没有数据");
                            }
                        }
                        clearTimeouts();
                        callback.onSuccess();
                        break;
                    case 63:
                        LogUtils.d(self, "单模块校准失败");
                        clearTimeouts();
                        callback.onError(new QuaririaException(7002));
                        break;
                    // Neither clears the timers nor calls the callback, so this call stays open
                    // until another response on this callback or the timeout.
                    case 90:
                        LogUtils.d(self, "单模块校准进行中");
                        break;
                    // Any result other than -13, 63 or 90 is reported with the same 7002 code used
                    // for an explicit failure.
                    default:
                        LogUtils.e(self, "单模块校准结果异常");
                        clearTimeouts();
                        callback.onError(new QuaririaException(7002));
                        break;
                }
            }

            @Override
            public void onFail(BleFailure failure) {
                LogUtils.e(this, "bleUserMatch onReceive onFail--------");
                callback.onError(new QuaririaException(failure));
                clearTimeouts();
            }
        });
    }

    /**
     * Cancels all four step ids, not just the one this call started, because the callbacks do not
     * capture the id chosen in the switch.
     */
    private static void clearTimeouts() {
        TimeoutManager.getInstance().cancel(1408);
        TimeoutManager.getInstance().cancel(1409);
        TimeoutManager.getInstance().cancel(1410);
        TimeoutManager.getInstance().cancel(1413);
    }
}
