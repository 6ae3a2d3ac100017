/*
 * Opens a SIM-based NFC key for one vehicle on a background thread. It checks that the SIM card
 * supports NFC keys, that no key card exists yet, and whether this mobile number has opened a card
 * before. It then sends an open request, switches the key state to enabled and reports the event.
 * Each failing step sends its code and message to the callback and ends the run. The instance
 * keeps its worker thread and throws on a second execute while a run is still alive.
 */
package com.quariria.key.nfc.interanl.impl.task;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.SimCardInfo;
import com.quariria.key.nfc.interanl.dk.request.KeyEventReporter;
import com.quariria.key.nfc.interanl.dk.request.KeyInfoQuery;
import com.quariria.key.nfc.interanl.impl.task.request.SimCardInfoQuery;
import com.quariria.key.nfc.interanl.impl.task.request.SimKeyOpenRequest;
import com.quariria.key.nfc.interanl.impl.task.request.SimKeyOpenedQuery;
import com.quariria.key.nfc.interanl.impl.task.request.SimKeyStateUpdate;
import com.quariria.key.nfc.interanl.keys.NfcRequestKeys;

import java.util.Map;

public final class NfcKeyEnableTask {

    private Thread worker;
    private final String mobileNo;
    private final String vin;

    public NfcKeyEnableTask(Map<String, String> input) {
        this.mobileNo = input.get(NfcRequestKeys.MOBILE_NO);
        this.vin = input.get(NfcRequestKeys.VIN);
    }

    /**
     * A terminated worker is replaced, so a finished task can run again with the same vin and
     * mobile number captured at construction.
     */
    public final void execute(final QuaririaNfcCallback callback) {
        if (worker == null || worker.getState() == Thread.State.TERMINATED) {
            worker = new Thread(new Runnable() {
                @Override
                public final void run() {
                    Response<SimCardInfo> response = new SimCardInfoQuery(mobileNo).execute();
                    // The result is fetched here, but it is only used after the code check
                    // confirms 0.
                    SimCardInfo simCardInfo = response.getResult();
                    if (response.getCode() != 0) {
                        callback.onResult(
                                new NfcApiResponse(response.getCode(), response.getMessage()));
                        return;
                    }

                    // Any ability other than "1", including null, ends the run with 20600.
                    if (!"1".equals(simCardInfo.getAbility())) {
                        callback.onResult(
                                new NfcApiResponse(20600,
                                        "当前SIM卡不支持开通NFC钥匙"));
                        return;
                    }

                    String simCardId = response.getResult().getSimCardId();
                    Response<NfcKeyInfo> keyRes = new KeyInfoQuery(vin, simCardId).request();
                    if (!keyRes.isSuccess()) {
                        // This branch runs only when isSuccess is false, so the query's code and
                        // message are always the ones passed on.
                        callback.onResult(new NfcApiResponse(
                                !keyRes.isSuccess()
                                        ? keyRes.getCode()
                                        : 0,
                                keyRes.isSuccess() ? "success" : keyRes.getMessage()));
                        return;
                    }

                    // Enabling is refused with 20004 when a key card already exists for this vin
                    // and SIM card.
                    if (keyRes.getResult().hasNFCCard()) {
                        callback.onResult(new NfcApiResponse(20004));
                        return;
                    }

                    Response<String> queryRes = new SimKeyOpenedQuery(mobileNo).execute();
                    if (!queryRes.isSuccess()) {
                        callback.onResult(new NfcApiResponse(queryRes.getCode(), queryRes.getMessage()));
                        return;
                    }

                    // A result of "1" means a card was opened before for this number. In that case
                    // open type 2 is sent to add a key to it. Any other value, for example "0" or
                    // null, sends type 1.
                    boolean opened = "1".equals(queryRes.getResult()); // 1:已开过卡
                    LogUtils.i(this, opened ? "当前设备已开过卡，增加车钥匙" : "执行开卡操作");

                    Response<Boolean> openRes = new SimKeyOpenRequest(vin, mobileNo, opened ? 2 : 1, simCardId).request();
                    if (!openRes.isSuccess()) {
                        callback.onResult(new NfcApiResponse(openRes.getCode(), openRes.getMessage()));
                        return;
                    }

                    // State "1" marks the key enabled. The event is reported as type 1, with
                    // status 0 or 1, before the callback, even when the update fails.
                    Response<Boolean> enableRes = new SimKeyStateUpdate(vin, "1", simCardId).execute();
                    boolean succ = enableRes.isSuccess();
                    new KeyEventReporter(vin, 1, simCardId, succ ? 0 : 1, "sim").report();

                    if (!succ) {
                        callback.onResult(
                                new NfcApiResponse(enableRes.getCode(), enableRes.getMessage()));
                        return;
                    }

                    // A successful call with a false result maps to 20601 rather than 0.
                    callback.onResult(
                            new NfcApiResponse(enableRes.getResult() ? 0 : 20601,
                                    enableRes.getResult() ? "Sim NFC钥匙开通成功" : "Sim NFC钥匙开通失败"));
                }
            });
            worker.start();
        } else {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
    }
}
