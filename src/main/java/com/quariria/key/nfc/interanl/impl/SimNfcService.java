/*
 * Serves the SIM-card variant of each NFC key operation. It checks SDK initialization and network
 * through the base class, and reports a failed check at once through the wrapped callback.
 * Otherwise it starts a new background task for the operation. Each call creates its own task
 * object, so operations run on separate threads, and every result reaches the caller on the main
 * thread through wrapCallback.
 */
package com.quariria.key.nfc.interanl.impl;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.BaseNfcService;
import com.quariria.key.nfc.interanl.impl.task.NfcKeyCheckTask;
import com.quariria.key.nfc.interanl.impl.task.NfcKeyDeleteTask;
import com.quariria.key.nfc.interanl.impl.task.NfcKeyEnableTask;
import com.quariria.key.nfc.interanl.impl.task.NfcKeyQueryTask;

import java.util.Map;

public final class SimNfcService extends BaseNfcService {

    @Override
    public final void canAddKey(Map<String, String> input, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter can add nfc key");
        // super.checkPreconditions is called directly, bypassing this class's override. The next
        // lines repeat that override's behaviour by setting code 0 when the base check passed.
        NfcApiResponse response = super.checkPreconditions();
        if (response.isSuccess()) {
            response.setCode(0);
        }
        if (!response.isSuccess()) {
            // A failed precondition never reaches the task. The caller receives 20007 or 20006,
            // remapped by the wrapper.
            wrapCallback(callback).onResult(response);
            return;
        }
        // The task does its network work on its own thread and reports exactly through the wrapped
        // callback given here.
        new NfcKeyCheckTask(input).execute(wrapCallback(callback));
    }

    @Override
    public final void addKey(Map<String, String> input, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter enable nfc key");
        NfcApiResponse response = super.checkPreconditions();
        if (response.isSuccess()) {
            response.setCode(0);
        }
        if (!response.isSuccess()) {
            wrapCallback(callback).onResult(response);
            return;
        }
        // Same flow as canAddKey, but starts the enable task.
        new NfcKeyEnableTask(input).execute(wrapCallback(callback));
    }

    @Override
    public final void deleteKey(Map<String, String> input, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter delete nfc key");
        NfcApiResponse response = super.checkPreconditions();
        if (response.isSuccess()) {
            response.setCode(0);
        }
        if (!response.isSuccess()) {
            wrapCallback(callback).onResult(response);
            return;
        }
        // Same flow, starting the delete task.
        new NfcKeyDeleteTask(input).execute(wrapCallback(callback));
    }

    @Override
    public final void getKeyInfo(Map<String, String> input, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter query nfc key state");
        NfcApiResponse response = super.checkPreconditions();
        if (response.isSuccess()) {
            response.setCode(0);
        }
        if (!response.isSuccess()) {
            wrapCallback(callback).onResult(response);
            return;
        }
        // Same flow, starting the read-only query task.
        new NfcKeyQueryTask(input).execute(wrapCallback(callback));
    }

    /**
     * Returns the base response unchanged on failure. Otherwise it sets code 0 on that same
     * object.
     */
    @Override
    public final NfcApiResponse checkPreconditions() {
        NfcApiResponse response = super.checkPreconditions();
        if (!response.isSuccess()) {
            return response;
        }
        response.setCode(0);
        return response;
    }
}
