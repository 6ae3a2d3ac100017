/*
 * Controls vehicle-side debug logging and delivers the logs it produces. setLogSwitch clamps the
 * level, builds a three-byte plaintext request, checks the callback and SDK init status, resolves
 * the sender and connection for the uuid, and sends it. The result comes back through write and
 * protocol callbacks. setLogSwitchWithDone turns either outcome into a single onDone.
 * dispatchDebugLog posts each incoming log frame to the main thread and routes it by type byte to
 * one of three methods on the callback from getCallback. That callback is a no-op default until
 * setCallback stores one.
 */
package com.quariria.key.debug;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleInnerCustomPlaintextResponse;
import com.quariria.key.ble.bean.send.BleInnerCustomPlaintextRequest;
import com.quariria.key.ble.receive.BleProtocolCallback;
import com.quariria.key.ble.receive.BleRequestSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaVehicleLogCallback;
import com.quariria.key.components.dependence.bluetooth.client.callback.BleWriteCallback;
import com.quariria.key.components.dependence.bluetooth.client.exception.BleWriteException;
import com.quariria.key.components.dependence.bluetooth.client.model.BleConnectInfo;
import com.quariria.key.components.dependence.bluetooth.failure.BleFailure;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.request.BleRequestRegistry;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.MainHandler;

/**
 * 描述 : SDK日志-内部接口
 */
public final class SdkDebugLogBusiness {
    /**
     * 持有的实例对象
     */
    private static SdkDebugLogBusiness INSTANCE = new SdkDebugLogBusiness();

    /**
     * 车机日志回调
     */
    private QuaririaVehicleLogCallback callback;

    /**
     * 默认车机日志调试回调, 什么都不做, 用于未设置回调的时候兜底
     */
    private final QuaririaVehicleLogCallback defaultCallback = new QuaririaVehicleLogCallback() {
        // All three methods are empty, so logs dispatched before a successful setCallback are
        // dropped.
        @Override
        public void onBleDebugLogReceived(String log) {
        }

        @Override
        public void onAppletDebugLogReceived(String log) {
        }

        @Override
        public void onKeyNodeLogReceived(String log) {
        }
    };

    private SdkDebugLogBusiness() {
    }

    public static SdkDebugLogBusiness getInstance() {
        return INSTANCE;
    }

    /**
     * 获取回调接口
     */
    public QuaririaVehicleLogCallback getCallback() {
        // callback is only assigned after setCallback's null check, so the default applies only
        // until the first successful set. No method clears it again.
        return callback == null ? defaultCallback : callback;
    }

    /**
     * 设置回调
     *
     * @param callback 回调
     * @return 结果码
     */
    public int setCallback(QuaririaVehicleLogCallback callback) {
        // Null is refused with 1 and the previous callback stays; 0 means the new callback was
        // stored.
        if (callback == null) {
            return 1;
        }
        this.callback = callback;
        return 0;
    }

    /**
     * 设置日志开关状态, 执行状态通过{@link QuaririaCallback}接口回调
     *
     * @param uuid     车辆唯一标识
     * @param isOpen   日志开关
     * @param logLevel 日志级别
     * @param callback 回调
     */
    public void setLogSwitch(final String uuid, boolean isOpen, int logLevel, final QuaririaCallback callback) {
        // Operation byte 1 turns logging on and 2 turns it off.
        int operation = isOpen ? 1 : 2;
        // The level is clamped to 0..5; for example, 9 becomes 5 and -2 becomes 0.
        if (logLevel < 0) {
            logLevel = 0;
        } else if (logLevel > 5) {
            logLevel = 5;
        }
        // When closing, the status byte is 0 whatever level was passed.
        byte status = (byte)(isOpen ? logLevel : 0);

        // For example, opening at level 3 sends {1, 1, 3}, and closing sends {2, 1, 0}.
        BleInnerCustomPlaintextRequest bleRequest = new BleInnerCustomPlaintextRequest(new byte[] {
                (byte) operation, (byte) 0x01, status
        });
        // Unlike the init and connection failures, a missing callback is thrown rather than
        // reported.
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        }

        // 检查初始化状态
        InitBusiness.refreshInitStatus();
        if (InitBusiness.getInitStatus() != 0) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        BleRequestSender bleRequestSender = (BleRequestSender) BleRequestRegistry.getInstance().get(uuid);
        // An empty uuid skips the pool lookup and sends with null connect info. A non-empty uuid
        // with no pooled connector fails with code 1 before anything is written.
        BleBizConnector connector = TextUtils.isEmpty(uuid) ? null : (BleBizConnector) BleManager.getConnectionPool().get(uuid);
        if (!TextUtils.isEmpty(uuid) && connector == null) {
            callback.onError(new QuaririaException(1));
            return;
        }
        BleConnectInfo connectInfo = connector == null ? null : connector.getConnectInfo();
        bleRequestSender.send(
                connectInfo, bleRequest,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int requestCode, int indexInQueue, byte[] data) {
                        LogUtils.d("SDKInnerDebugBusiness", "onWriteSuccess");
                    }

                    // Passes on the write exception's own code and detail instead of a fixed code.
                    @Override
                    public void onWriteFailure(BleWriteException e) {
                        LogUtils.d("SDKInnerDebugBusiness", "onWriteFailure:" + e.toString());
                        callback.onError(new QuaririaException(e.getCode(), e.getDetail()));
                    }
                },
                new BleProtocolCallback<BleInnerCustomPlaintextResponse>() {
                    @Override
                    public void onReceive(BleInnerCustomPlaintextResponse customResponse, BleWholeProtocol wholeProtocol) {
                        LogUtils.d("SDKInnerDebugBusiness", "onReceive" + ByteTools.hexBytes2String(customResponse.getData()));

                        // Only a result of -13 counts as success. Any other value reports code 1
                        // with a message saying that setting the log switch failed.
                        if (customResponse.getResult() == -13) {
                            callback.onSuccess();
                        } else {
                            callback.onError(new QuaririaException(1, "设置日志开关失败"));
                        }
                    }

                    @Override
                    public void onFail(BleFailure bleFailure) {
                        LogUtils.d("SDKInnerDebugBusiness", "onFailed" + bleFailure.toString());
                        callback.onError(new QuaririaException(1));
                    }
                });
    }

    /**
     * 开启日志, 无论成功与否都回调完成
     */
    public void setLogSwitchWithDone(final String uuid, int logLevel, final DoneCallback doneCallback) {
        // Always opens logging. Because success and error both call onDone, the caller learns that
        // the request finished but not whether it worked.
        setLogSwitch(uuid, true, logLevel, new QuaririaCallback() {
            @Override
            public void onSuccess() {
                doneCallback.onDone();
            }

            @Override
            public void onError(QuaririaException e) {
                doneCallback.onDone();
            }
        });
    }

    /**
     * A completion signal only; it carries no result or error.
     */
    public interface DoneCallback {
        void onDone();
    }

    /**
     * 在主线程将车机日志按类型分发至回调
     */
    public void dispatchDebugLog(final byte type, @NonNull final byte[] data) {
        // getCallback is called inside the Runnable, so a callback set between posting and running
        // still receives this log.
        final SdkDebugLogBusiness business = this;
        // data is used when the Runnable runs, not when it is posted, so the caller should not
        // change the array after calling.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Types 0x01, 0x02 and 0x03 each decode data as ASCII and go to their own callback
                // method and log tag. Any other type is only logged as an unsigned value; for
                // example, (byte) 0xF0 prints as 240.
                if (type == 0x01) {
                    String log = ByteTools.byteToASCIIString(data);
                    business.getCallback().onBleDebugLogReceived(log);
                    LogUtils.v("BLE_DEBUG_LOG", log);
                } else if(type == 0x02) {
                    String log = ByteTools.byteToASCIIString(data);
                    business.getCallback().onAppletDebugLogReceived(log);
                    LogUtils.v("Applet_DEBUG_LOG", log);
                } else if(type == 0x03) {
                    String log = ByteTools.byteToASCIIString(data);
                    business.getCallback().onKeyNodeLogReceived(log);
                    LogUtils.v("KEY_NODE_DEBUG_LOG", log);
                } else {
                    LogUtils.e("SDKInnerDebugBusiness", "onDebugLogReceived, type = " + (type & 0xFF));
                }
                ByteTools.hexBytes2String(new byte[]{(byte) type, (byte) data.length});
                ByteTools.hexBytes2String(data);
            }
        });
    }
}
