/*
 * Fetches the calibration signal value and its type for one vehicle from the server and hands them
 * back synchronously. The caller's thread checks the input and the network, then starts a worker
 * thread that issues the HTTP request. It then blocks on a shared lock until the response listener
 * sets a done flag or the timeout runs out. The listener and the waiting caller share a
 * one-element result holder, a done flag and the lock object.
 */
package com.quariria.key.business.calibrate.fetch;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.BleMatchRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.BleMatchDataBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;

public final class BleCalibrateFetcher {

    /**
     * Returns a result object rather than throwing. Code 0 means success and value/type are
     * filled. Code 3000 means an empty vin and 4000 means no network. Code 3003 means a failed,
     * empty or unusable response, and code 1 means no answer arrived before the timeout or an
     * interrupt.
     */
    public final FetchResult fetchCalibrateData(final String vin,long timeout) {
        // One-element arrays let the anonymous listener classes write to state owned by this
        // method, since captured locals must be effectively final.
        final FetchResult[] result = { new FetchResult() };
        // Code 1 is what the caller sees if the wait ends before any listener callback writes a
        // final code.
        result[0].code = 1;
        final Object object = new Object();
        final boolean[] done = { false };

        LogUtils.d(MultiCalibrateHelper.class, "getBleCalibrateData() vin:" + vin);
        // These early returns happen before any thread is started, so nothing waits.
        if (StringUtils.isEmpty(vin)) {
            result[0].code = 3000;
            return result[0];
        }
        if (!NetTool.isNetOK(InitBusiness.getContext())) {
            result[0].code = 4000;
            return result[0];
        }

        // The request is issued off the caller's thread, and the caller then waits below for the
        // listener to signal the lock.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                String sBleVersion = BleCalibrateCache.getInstance().getBleVersion();
                LogUtils.i(this, "蓝牙定位算法版本：" + sBleVersion);
                RequestCenter.getBleCalibrateData(new BleMatchRequest(vin, sBleVersion),
                        new DisposeDataListener() {
                            @Override
                            public final void onSuccess(Object clearJson) {
                                String matchResult = ((SimpleResponse)clearJson).getClearJson();
                                LogUtils.d(this, "getBleCalibrateData result = " + matchResult);
                                // An empty body is reported as 3003, and done is signalled so the
                                // caller stops waiting at once instead of running to the timeout.
                                if (TextUtils.isEmpty(matchResult)) {
                                    result[0].code = 3003;
                                    synchronized (object) {
                                        done[0] = true;
                                        object.notifyAll();
                                    }
                                    return;
                                }
                                try {
                                    Gson gson = new Gson();
                                    BleMatchDataBean data = gson.fromJson(matchResult, BleMatchDataBean.class);
                                    // The result counts as success only when the parsed bean
                                    // exists and carries a non-empty signal value. A JSON parse
                                    // error falls into the catch below with the same 3003 code.
                                    if (data == null || !com.quariria.key.util.TextUtils.isNotEmpty(data.getSignalVal())) {
                                        result[0].code = 3003;
                                    } else {
                                        result[0].value = data.getSignalVal();
                                        result[0].type = data.getType();
                                        result[0].code = 0;
                                    }
                                } catch (Exception e) {
                                    result[0].code = 3003;
                                }
                                synchronized (object) {
                                    done[0] = true;
                                    object.notifyAll();
                                }
                            }

                            @Override
                            public final void onFailure(OkHttpException e) {
                                result[0].code = 3003;
                                synchronized (object) {
                                    done[0] = true;
                                    object.notifyAll();
                                }
                            }
                        });
            }
        }).start();
        // 等待请求结果，最多等待 timeout 毫秒
        synchronized (object) {
            try {
                long deadline = System.currentTimeMillis() + timeout;
                // The done flag is checked before each wait, so a listener that finishes before
                // the caller reaches wait is not missed. Looping also absorbs wakeups that happen
                // before done is set.
                while (!done[0]) {
                    // A timeout of 0 means wait with no limit until the listener signals.
                    if (timeout == 0) {
                        object.wait(0);
                    } else {
                        // Each pass waits only for the time left. For example, with timeout 10000,
                        // a wakeup after 4000 ms with done still false waits about 6000 ms more.
                        long remaining = deadline - System.currentTimeMillis();
                        if (remaining <= 0) {
                            // A negative timeout puts the deadline in the past, so the first pass
                            // breaks immediately with code 1.
                            break;
                        }
                        object.wait(remaining);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait, and whatever code the result holds at that moment is
                // returned, typically 1.
                e.printStackTrace();
            }
        }
        return result[0];
    }

    public static final class FetchResult {
        public int code;
        public String value;
        public int type;
    }
}
