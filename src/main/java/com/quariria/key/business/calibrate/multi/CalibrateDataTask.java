/*
 * Runs one calibration pass on a worker thread and fills the shared helper's calibrateData and
 * calibrateType fields. It starts from the cached value, falls back to a cloud fetch, and then to
 * a fixed default that depends on the GATT version. It then uploads the chosen data, and the
 * caller's callback is told once the upload finishes. After the upload is started, it backs up the
 * chosen data and fetches the cloud value again with a longer bound to refresh the cache. The
 * refreshed value replaces the cache unless the cached type is 4 and the new type is not 1.
 */
package com.quariria.key.business.calibrate.multi;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.CalibrationUploader;
import com.quariria.key.business.calibrate.fetch.BleCalibrateFetcher;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.MainHandler;

/**
 * Runs on the thread started by MultiCalibrateHelper2.calibrate, so the network fetches and cache
 * writes below block only that worker thread.
 */
final class CalibrateDataTask implements Runnable {

    final QuaririaCallback callback;
    final QuaririaVehicleProperty property;
    final MultiCalibrateHelper2 helper;
    /**
     * Token from VirtualCodeFetcher, which is either the server's virtual code or its "0000"
     * fallback; it is only passed on to the upload.
     */
    private String token;

    CalibrateDataTask(@NonNull MultiCalibrateHelper2 helper, final QuaririaVehicleProperty property, String token,
                      final QuaririaCallback callback) {
        this.helper = helper;
        this.property = property;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Writes into the helper's fields, not locals, because the helper instance is shared and
        // later steps and the notify task read the same state.
        helper.calibrateData = BleCalibrateCache.getInstance().init(InitBusiness.getContext()).getCalibrateData();
        helper.calibrateType = BleCalibrateCache.getInstance().getCalibrateType();

        LogUtils.i("MultiCalibrateHelper", "缓存的标定数据类型：" + helper.calibrateType + "，缓存数据为：" + helper.calibrateData);

        // A null or empty cached value triggers one cloud fetch. Only a result with code 0
        // replaces both the data and the type; any other code leaves the cached type in place.
        if (TextUtils.isEmpty(helper.calibrateData)) {
            // fetch calibrate data from cloud
            BleCalibrateFetcher calibrateFetcher = new BleCalibrateFetcher();
            BleCalibrateFetcher.FetchResult result = calibrateFetcher.fetchCalibrateData(property.getVin(), 5000);
            LogUtils.i("MultiCalibrateHelper", "强制请求的云端标定数据结果为：" + result.code + "，标定数据为：" + result.value + "，标定数据类型为：" + result.type);
            if (result.code == 0) {
                helper.calibrateData = result.value;
                helper.calibrateType = result.type;
            }
        }

        // A fixed default is used only when both the cache and the cloud gave nothing, so
        // calibrateData is never empty when the upload starts.
        if (TextUtils.isEmpty(helper.calibrateData)) {
            helper.calibrateData = (SDKConfigManager.getGattVersion() == 1)
                    ? "000000000000000000000000000000" : "4C4C5ACE50C8C8C8C81D";
        }

        // Computed once, before the upload, and captured by both upload callbacks. Example:
        // forceRequest false, type 2, VIN not yet notified gives true; forceRequest true, or type
        // 1 or 4, gives false.
        final boolean shouldNotify = !helper.forceRequest && (helper.calibrateType == 0 || helper.calibrateType == 2)
                && !BleCalibrateCache.getInstance().hasNotifyCalibrate(InitBusiness.getContext(), property.getVin());
        CalibrationUploader calibrationUploader = new CalibrationUploader();
        calibrationUploader.uploadCalibration(helper.calibrateData, property, token, new QuaririaCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                if (shouldNotify) {
                    // Posted through MainHandler rather than run on the upload callback's thread;
                    // NotifyCalibrateTask also marks the VIN so the next pass computes
                    // shouldNotify as false.
                    MainHandler.getInstance().post(new NotifyCalibrateTask(helper, property.getVin()));
                }
            }

            @Override
            public void onError(QuaririaException e) {
                callback.onSuccess();
                if (shouldNotify) {
                    MainHandler.getInstance().post(new NotifyCalibrateTask(helper, property.getVin()));
                }
            }
        });

//        拿到数据，备份数据
        BleCalibrateCache.getInstance().init(InitBusiness.getContext()).setCalibrateData(property.getVin(), helper.calibrateType, helper.calibrateData).onSave(InitBusiness.getContext());
        // The longer second fetch refreshes the cache for later passes only; its result does not
        // change what was just uploaded.
        String vin = property.getVin();
        BleCalibrateFetcher calibrateFetcher = new BleCalibrateFetcher();
        BleCalibrateFetcher.FetchResult dcdResult = calibrateFetcher.fetchCalibrateData(vin, 30 * 1000);

        // A failed or empty refresh returns early and keeps the backup saved just above.
        if (dcdResult.code != 0 || TextUtils.isEmpty(dcdResult.value)) {
            return;
        }
        // Type 1 data is saved whatever type is currently cached, including type 4.
        if (dcdResult.type == 1) {
//            CCD数据
            LogUtils.i("MultiCalibrateHelper", "保存CCD数据和数据类型");
            BleCalibrateCache.getInstance().init(InitBusiness.getContext())
                    .setCalibrateData(vin, dcdResult.type, dcdResult.value).onSave(InitBusiness.getContext());
            return;
        }

        // Type 4 is written by MultiCalibrator after a non-PKI vehicle answers -13; while it is
        // cached, a refreshed value of any type other than 1 is dropped.
        if (helper.calibrateType == 4) {
            LogUtils.i("MultiCalibrateHelper", "不更新DCD数据");
            return;
        }
//            DCD数据
        LogUtils.i("MultiCalibrateHelper", "保存DCD数据和数据类型");
        BleCalibrateCache.getInstance().init(InitBusiness.getContext())
                .setCalibrateData(vin, dcdResult.type, dcdResult.value).onSave(InitBusiness.getContext());
        return;
    }
}
