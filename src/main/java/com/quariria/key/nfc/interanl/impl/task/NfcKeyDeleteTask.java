/*
 * Removes a SIM-based NFC key for one vehicle on a background thread. In order, it checks the SIM
 * card's NFC ability, that a key card record exists, and the key's status. It then requests the
 * state change and reports the outcome as an event. Every failing step sends one response to the
 * callback and returns, so later steps run only after earlier ones succeed. The instance keeps its
 * worker thread, so it can be executed again after a run ends but not while one is running.
 */
package com.quariria.key.nfc.interanl.impl.task;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.SimCardInfo;
import com.quariria.key.nfc.interanl.dk.request.KeyEventReporter;
import com.quariria.key.nfc.interanl.dk.request.KeyInfoQuery;
import com.quariria.key.nfc.interanl.impl.task.request.SimCardInfoQuery;
import com.quariria.key.nfc.interanl.impl.task.request.SimKeyStateUpdate;
import com.quariria.key.nfc.interanl.impl.task.request.SimKeyStatusCheck;
import com.quariria.key.nfc.interanl.keys.NfcRequestKeys;

import java.util.Map;

public final class NfcKeyDeleteTask {

    private Thread worker;
    private final String mobileNo;
    private final String vin;

    /**
     * Both values are read once. A missing key leaves a value null, and it is passed on to the
     * requests as is. A null map throws here.
     */
    public NfcKeyDeleteTask(Map<String, String> input) {
        this.mobileNo = input.get(NfcRequestKeys.MOBILE_NO);
        this.vin = input.get(NfcRequestKeys.VIN);
    }

    public final void execute(final QuaririaNfcCallback callback) {
        // A new thread is created only when none exists or the previous one has terminated. A call
        // during a live run goes to the else branch and throws IllegalStateException.
        if (this.worker == null || this.worker.getState() == Thread.State.TERMINATED) {
            this.worker = new Thread(new Runnable() {
                @Override
                public final void run() {
                    Response<SimCardInfo> response = new SimCardInfoQuery(mobileNo).execute();
                    // The result is read before the code check, but it is not dereferenced until
                    // the code is known to be 0.
                    SimCardInfo simCardInfo = response.getResult();
                    if (response.getCode() != 0) {
                        callback.onResult(
                                new NfcApiResponse(response.getCode(), response.getMessage()));
                        return;
                    }

                    // Only an ability of "1" counts as supporting NFC keys. Any other value,
                    // including null, ends the run with 20600.
                    if (!"1".equals(simCardInfo.getAbility())) {
                        callback.onResult(
                                new NfcApiResponse(20600,
                                        "当前SIM卡不支持开通NFC钥匙"));
                        return;
                    }

                    String simCardId = response.getResult().getSimCardId();
                    Response<NfcKeyInfo> keyResponse = new KeyInfoQuery(vin, simCardId).request();
                    if (!keyResponse.isSuccess()) {
                        // Inside this branch isSuccess is false, so the conditionals always choose
                        // the query's own code and message.
                        callback.onResult(new NfcApiResponse(
                                !keyResponse.isSuccess()
                                        ? keyResponse.getCode()
                                        : 0,
                                keyResponse.isSuccess() ? "success" : keyResponse.getMessage()));
                        return;
                    }

                    // Deletion needs an existing key card. When there is none, the run ends with
                    // 20008.
                    if (keyResponse.getResult().noNFCCard()) {
                        callback.onResult(new NfcApiResponse(20008));
                        return;
                    }

                    // Only the success of this status check matters; its Boolean result is not
                    // inspected.
                    Response<Boolean> queryResponse = new SimKeyStatusCheck(vin, mobileNo, simCardId).call();
                    if (!queryResponse.isSuccess()) {
                        callback.onResult(new NfcApiResponse(queryResponse.getCode(), queryResponse.getMessage()));
                        return;
                    }

                    // Target state "2" is used for deletion; the enable task uses "1". The event
                    // is reported as type 2, with status 0 on success or 1 on failure. It is sent
                    // before the callback, whether or not the update succeeded.
                    Response<Boolean> updateRes = new SimKeyStateUpdate(vin, "2", simCardId).execute();
                    boolean delSucc = updateRes.isSuccess();
                    new KeyEventReporter(vin, 2, simCardId, delSucc ? 0 : 1, "sim").report();
                    if (!delSucc) {
                        callback.onResult(
                                new NfcApiResponse(updateRes.getCode(), updateRes.getMessage()));
                        return;
                    }

                    // A successful call can still carry a false result. That maps to 20602 instead
                    // of 0.
                    callback.onResult(new NfcApiResponse(
                            updateRes.getResult() ? 0 : 20602,
                            updateRes.getResult() ? "Sim NFC钥匙删除成功" : "Sim NFC钥匙删除失败"
                    ));
                }
            });
            this.worker.start();
        } else {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
    }

}
