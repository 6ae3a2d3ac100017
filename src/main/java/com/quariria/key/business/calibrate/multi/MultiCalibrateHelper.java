/*
 * Prepares multi-module calibration for a vehicle. It first waits for a virtual-code token. Then,
 * on a new thread, it takes calibration data from the local cache, or from a forced 10-second
 * cloud fetch when the cache is empty, or else from a default string chosen by GATT version, and
 * uploads that data with the token. After the upload call it writes the data back to the cache. It
 * then runs a 30-second cloud fetch that overwrites the cache only when the fetch succeeds with a
 * non-empty value. The caller's callback is reached only through the upload's callbacks.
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

/**
 * mCalibrateData is written from worker threads, and every prepare call starts its own thread
 * working on its own local copy of the data.
 */
public class MultiCalibrateHelper {
    private static final String TAG = "MultiCalibrateHelper";
    /**
     * Assigned on the worker thread after the cache, fetch and default fallbacks, so it holds
     * whatever the latest call to reach that step resolved.
     */
    String mCalibrateData;

    public void prepareMultiCalibration(final QuaririaVehicleProperty property, @NonNull final QuaririaCallback callback) {
        // All calibration work is deferred until the virtual-code fetcher delivers a token.
        VirtualCodeFetcher.fetchVirtualCode(property, new VirtualCodeFetcher.TokenCallback() {
            @Override
            public void onToken(String token) {
                processUploadCalibrateData(property, token, callback);
            }
        });
    }

    private void processUploadCalibrateData(final QuaririaVehicleProperty property, final String token, @NonNull final QuaririaCallback callback) {
        // A fresh thread is used because fetchCalibrateData takes a timeout and returns its result
        // directly, blocking the calling thread while it waits.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String calibrateData = BleCalibrateCache.getInstance().init(InitBusiness.getContext()).getCalibrateData();
                LogUtils.i(TAG, "缓存数据为：" + calibrateData);

                if (TextUtils.isEmpty(calibrateData)) {
                    //如果本地是空，则直接强制去后台拉取
                    BleCalibrateFetcher fetcher = new BleCalibrateFetcher();
                    // Waits up to 10 * 1000 ms = 10 s; a non-zero code leaves calibrateData empty,
                    // so the default below takes over.
                    BleCalibrateFetcher.FetchResult result = fetcher.fetchCalibrateData(property.getVin(), 10 * 1000L);
                    LogUtils.i(TAG, "强制请求的云端标定数据结果为：" + result.code + "，标定数据为：" + result.value + "，标定数据类型为：" + result.type);
                    if (result.code == 0) {
                        calibrateData = result.value;
                    }
                }

                // Catches both a failed fetch and a fetch that returned code 0 with an empty
                // value.
                if (TextUtils.isEmpty(calibrateData)) {
                    //本地保存为空的情况
                    calibrateData = getDefaultCalibrateData();
                }
                mCalibrateData = calibrateData;

                CalibrationUploader uploader = new CalibrationUploader();
                uploader.uploadCalibration(calibrateData, property, token, new QuaririaCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(QuaririaException exception) {
                        // An upload error is only logged, and the caller still receives onSuccess,
                        // the same as in the success branch.
                        LogUtils.i(this, "upload user login info failed");
                        callback.onSuccess();
                    }
                });

                //更新缓存
                BleCalibrateCache.getInstance().init(InitBusiness.getContext()).setCalibrateData(property.getVin(), calibrateData).onSave(InitBusiness.getContext());
                //更新缓存后台请求一次新的数据
                updateCalibrate(property.getVin());
            }
        }).start();
    }

    /**
     * 获取默认的标定值
     */
    final String getDefaultCalibrateData() {
        // GATT version 1 gets the first default; every other version gets the second.
        if (SDKConfigManager.getGattVersion() == 1) {
            return "000000000000000000000000000000";
        } else {
            return "4C4C5ACE50C8C8C8C81D";
        }
    }

    /**
     * 后台重新拉取标定值并更新
     */
    final void updateCalibrate(String vin) {
        BleCalibrateFetcher fetcher = new BleCalibrateFetcher();
        // Waits up to 30 * 1000 ms = 30 s on the calling thread, which here is the worker thread.
        BleCalibrateFetcher.FetchResult result = fetcher.fetchCalibrateData(vin, 30 * 1000L);
        // On a non-zero code or an empty value, the cache keeps the data just saved by
        // processUploadCalibrateData.
        if (result.code == 0 && !TextUtils.isEmpty(result.value)) {
            //更新缓存
            BleCalibrateCache.getInstance().init(InitBusiness.getContext()).setCalibrateData(vin, result.value).onSave(InitBusiness.getContext());
        }
    }
}
