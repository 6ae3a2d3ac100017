/*
 * Picks how to finish calibration from the BLE location type in SDKConfigManager, either calling
 * the callback at once or handing off to one of four helpers. Type 1 always succeeds. Types 2 and
 * 5 succeed at once when isCalibration is true; otherwise type 2 sends through CalibrateSender on
 * the caller's thread and type 5 syncs on a new thread. Type 6 and every other value go to the
 * multi-vehicle helpers.
 */
package com.quariria.key.business.calibrate;

import androidx.annotation.NonNull;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.business.calibrate.multi.MultiModelCalibrateHelper;
import com.quariria.key.business.calibrate.singlemodule.CalibrateSender;
import com.quariria.key.business.calibrate.singlemodule.CalibrateSync;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;

/**
 * * 标定逻辑 SDK
 **/

public class CalibrationDispatcher {

    /**
     * 处理标定逻辑
     *
     * @param prop           车辆信息
     * @param isCalibration  上层指示是否已标定
     * @param quaririaCallback 标定完成回调给上层的内容
     */
    public final void dispatchCalibration(@NonNull QuaririaVehicleProperty prop, boolean isCalibration, final QuaririaCallback quaririaCallback) {
        LogUtils.d(CalibrationDispatcher.class, "处理标定逻辑");

        // The VIN is read once here and is final, so the worker thread in the type 5 branch can
        // capture it.
        final String vin = prop.getVin();

        //如果是无需定位的流程 , 不再同步标定数据 , 直接回调设置为标定成功
        if (SDKConfigManager.getBleLocationType() == 1) {
            LogUtils.d(CalibrationDispatcher.class, "无需定位功能,无需标定");
            quaririaCallback.onSuccess();
            return;
        }

        if (SDKConfigManager.getBleLocationType() == 2) {
            if (isCalibration) {
                quaririaCallback.onSuccess();
                return;
            }
            // The request is started on the caller's thread; the result reaches the upper layer
            // only through the callback.
            new CalibrateSender().sendCalibration(vin, quaririaCallback);
            return;
        }

        if (SDKConfigManager.getBleLocationType() == 5) {
            if (isCalibration) {
                quaririaCallback.onSuccess();
                return;
            }
            //如果未标定,则在子线程同步一次标定数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // dispatchCalibration has already returned by the time this runs, so the
                    // caller learns the outcome only through the callback.
                    new CalibrateSync().syncCalibrate(vin, quaririaCallback);
                }
            }).start();
            return;
        }

        //处理多车型的标定
        if (SDKConfigManager.getBleLocationType() == 6) {
            // Unlike the fallback below, this helper receives isCalibration and makes its own
            // decision about skipping.
            new MultiModelCalibrateHelper().calibrate(prop, isCalibration, quaririaCallback);
            return;
        }

        // Reached for any type other than 1, 2, 5 or 6; isCalibration is not passed here.
        new MultiCalibrateHelper().prepareMultiCalibration(prop, quaririaCallback);
    }

}
