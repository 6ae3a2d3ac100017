/*
 * Keeps a vehicle's locally cached calibration data up to date and uploads it when present. The
 * first call for a vin fetches from the server on the calling thread and records a persistent
 * per-vin flag. Later calls refresh the cache on a background thread through run() and do not wait
 * for it. The current cache contents then decide between uploading, with the result posted to the
 * main thread, and reporting success directly. A second per-vin flag ensures the
 * calibration-request notification fires at most once.
 */
package com.quariria.key.business.calibrate.singlemodule;

import androidx.annotation.NonNull;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.registry.BusinessRegistry;
import com.quariria.key.business.calibrate.CalibrationUploader;
import com.quariria.key.business.calibrate.fetch.BleCalibrateFetcher;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.delegate.ConnectGlobalDelegate;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

/**
 * @brief 标定同步接口
 *
 * <p>
 * 请求车辆蓝牙点标定数据
 *
 */
public final class CalibrateSync implements Runnable {

    protected QuaririaCallback callback;

    /**
     * Held in a field so run(), executing on the background thread, knows which vehicle to fetch.
     */
    private String vin;

    private String calibrateData;
    private int calibrateType;


    /**
     * 同步车辆标定数据
     * @param vin 车辆vin码
     */
    public final void syncCalibrate(final String vin, final @NonNull QuaririaCallback callback) {
        this.callback = callback;
        this.vin = vin;
        // The first call per vin blocks the calling thread for up to 10 s on the fetch. The flag
        // is then set whether the fetch succeeded or not, so a failed first fetch is not retried
        // this way.
        if (!Boolean.parseBoolean(
                SPHelper.getIns(InitBusiness.getContext()).getValue("KEY_HAS_REQUEST_CALIBRATE_PRE_" + vin,
                        "false"))) {
            BleCalibrateFetcher.FetchResult result = new BleCalibrateFetcher().fetchCalibrateData(vin, 10000);
            SPHelper.getIns(InitBusiness.getContext()).setValue("KEY_HAS_REQUEST_CALIBRATE_PRE_" + vin, "true");
            if (result.code == 0) {
                // Only a successful fetch overwrites and persists the cache. Any failure code
                // leaves the earlier cached data in place.
                BleCalibrateCache.getInstance().init(InitBusiness.getContext()).setCalibrateData(vin, result.type, result.value).onSave(InitBusiness.getContext());
            }
        } else {
            // vin is assigned before the thread starts so run() sees it. The refreshed data
            // reaches only later calls, since the cache is read right below without waiting.
            new Thread(this).start();
        }
        // Read after the first-call fetch has finished, so on that path a successful fetch is
        // already visible here.
        calibrateData = BleCalibrateCache.getInstance().init(InitBusiness.getContext()).getCalibrateData();
        calibrateType = BleCalibrateCache.getInstance().getCalibrateType();

        LogUtils.i(this, "缓存的标定数据类型：" + calibrateType + "，缓存数据为：" + calibrateData);

        if (TextUtils.isNotEmpty(calibrateData)) {
            // Uploads only when cached data is non-empty. Upload outcomes are posted to the main
            // thread and reach the callback.
            new CalibrationUploader().uploadCalibration(calibrateData, ((VehicleConnector)BusinessRegistry.getRegistry().get(vin)).getVehicleProperty(),"0000", new QuaririaCallback() {
                @Override
                public final void onSuccess() {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            CalibrateSync.this.callback.onSuccess();
                        }
                    });
                }

                @Override
                public final void onError(final QuaririaException e) {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            CalibrateSync.this.callback.onError(e);
                        }
                    });
                }
            });
        }

        // Runs once per vin, after the flag is set. Types 1 and 4 suppress the listener
        // notification, but the flag is still marked, so it is never retried.
        if (!Boolean.parseBoolean(SPHelper.getIns(InitBusiness.getContext()).getValue("KEY_HAS_NOTIFY_CALIBRATE_PRE_" + vin, "false"))) {
            SPHelper.getIns(InitBusiness.getContext()).setValue("KEY_HAS_NOTIFY_CALIBRATE_PRE_" + vin, "true");
            if (calibrateType != 1 && calibrateType != 4) {
                ConnectGlobalDelegate.getInstance().getListener().onCalibrateRequest();
                ConnectGlobalDelegate.getInstance().getListener().onCalibrateRequest(vin);
            }
        }
        // Reported here only when no upload was started; otherwise the upload outcome is reported.
        if (!TextUtils.isNotEmpty(calibrateData)) {
            callback.onSuccess();
        }
    }

    @Override
    public final void run() {
        // Uses a longer 30 s timeout than the first, blocking fetch, since nothing waits on this
        // thread.
        BleCalibrateFetcher.FetchResult result = new BleCalibrateFetcher().fetchCalibrateData(vin,30000);
        if (result.code == 0) {
            BleCalibrateCache.getInstance().init(InitBusiness.getContext()).setCalibrateData(vin, result.type, result.value).onSave(InitBusiness.getContext());
        }
    }
}
