/*
 * Gives each request a fresh serial, frames it and records it in a pending map before writing it
 * through BleManager. Entries leave the map on a failed write, on removeSendModel, or all at once
 * in cancel, which fails each unfinished callback with 4006. Serials and the map are guarded by
 * the instance lock; writes and callbacks run outside it.
 */
package com.quariria.key.ble.receive;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.command.CommandSession;
import com.quariria.key.components.dependence.ble.exception.BleFailure;
import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.bluetooth.ble.BleManager;
import com.quariria.key.components.dependence.bluetooth.ble.device.BleCallbackHolder;
import com.quariria.key.components.dependence.bluetooth.ble.exception.BleWriteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends requests to one vehicle: frames each under a new serial, writes it through BleManager and
 * keeps it until BleDataReceiver finds the answer by that serial.
 */
public class BleRequestSender implements CommandSession {
    private final Map<Short, BleSendModel> pending = new HashMap<>();
    /**
     * Starts at 0, so the first request gets serial 1.
     */
    private short serial = 0;

    public final void send(BleCallbackHolder holder, IBaseProtocol request, BleWriteCallback writeCallback,
                           BleProtocolCallback callback) {
        sendRequest(holder, request, writeCallback, callback);
    }

    public final void sendRequest(BleCallbackHolder holder, IBaseProtocol request, BleWriteCallback writeCallback,
                                  BleProtocolCallback callback) {
        short current;
        synchronized (this) {
            // Wraps from 32767 back to 1, so 0 and negative serials are never handed out.
            serial = (short) (serial == Short.MAX_VALUE ? 1 : serial + 1);
            current = serial;
        }
        byte[] data = BleWholeProtocol.frame(request, current);
        BleSendModel model = new BleSendModel(current, request, callback, data);
        // With no connection the request is not recorded and only the write callback hears error
        // 4006; the answer callback is not called.
        if (holder == null) {
            if (writeCallback != null) {
                writeCallback.onWriteFailure(new BleWriteException(4006, "车辆未连接"));
            }
            return;
        }
        synchronized (this) {
            // Recorded before writing so an answer that arrives while the write is still in
            // progress can find its request.
            pending.put(current, model);
        }
        BleManager.getInstance().write(holder, data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int wroteNum, int total, byte[] justWrite) {
                if (writeCallback != null) {
                    writeCallback.onWriteSuccess(wroteNum, total, justWrite);
                }
            }

            @Override
            public void onWriteFailure(BleWriteException exception) {
                // A failed write can bring no answer, so the entry is removed before the caller is
                // told.
                removeSendModel(model.serial);
                if (writeCallback != null) {
                    writeCallback.onWriteFailure(exception);
                }
            }
        });
    }

    /** The request an answer with this serial belongs to; kept while more answers are due. */
    public final synchronized BleSendModel getSendModel(short serial) {
        return pending.get(serial);
    }

    final synchronized void removeSendModel(short serial) {
        pending.remove(serial);
    }

    @Override
    public void cancel() {
        Map<Short, BleSendModel> dropped;
        synchronized (this) {
            // Copied and cleared under the lock, then failed outside it, so callbacks run without
            // the lock held and find the map already empty for any new request they send.
            dropped = new HashMap<>(pending);
            pending.clear();
        }
        for (BleSendModel model : dropped.values()) {
            if (model.callback != null && model.getFlowStatus() != 40) { // 40: answered in full
                model.callback.onFail(new BleFailure(4006));
            }
        }
    }
}
