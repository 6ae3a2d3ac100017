/*
 * Looks up the NFC key record for a vehicle on the SIM card tied to a mobile number, on a
 * background thread, and returns it inside the response. The run stops with the server's code when
 * the SIM lookup or the key query fails. It stops with 20600 when the SIM card lacks NFC key
 * ability. Unlike the enable and delete tasks, it changes no state and reports no event.
 */
package com.quariria.key.nfc.interanl.impl.task;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.SimCardInfo;
import com.quariria.key.nfc.interanl.dk.request.KeyInfoQuery;
import com.quariria.key.nfc.interanl.impl.task.request.SimCardInfoQuery;
import com.quariria.key.nfc.interanl.keys.NfcRequestKeys;

import java.util.Map;

public final class NfcKeyQueryTask {

    private final String mobileNo;
    private final String vin;
    private Thread worker;

    public NfcKeyQueryTask(Map<String, String> input) {
        this.mobileNo = input.get(NfcRequestKeys.MOBILE_NO);
        this.vin = input.get(NfcRequestKeys.VIN);
    }

    public final void execute(final QuaririaNfcCallback callback) {
        // Same reuse rule as the other tasks: execute is allowed again only after the previous
        // thread has terminated.
        if (this.worker == null || this.worker.getState() == Thread.State.TERMINATED) {
            this.worker = new Thread(new Runnable() {
                @Override
                public final void run() {
                    Response<SimCardInfo> response = new SimCardInfoQuery(mobileNo).execute();
                    // Here the code is checked before the result is read.
                    if (response.getCode() != 0) {
                        callback.onResult(
                                new NfcApiResponse(response.getCode(), response.getMessage()));
                        return;
                    }
                    SimCardInfo simCardInfo = response.getResult();

                    // An ability other than "1" ends the query with 20600, even though nothing is
                    // being opened.
                    if (!"1".equals(simCardInfo.getAbility())) {
                        callback.onResult(
                                new NfcApiResponse(20600,
                                        "当前SIM卡不支持开通NFC钥匙"));
                        return;
                    }

                    String simCardId = simCardInfo.getSimCardId();
                    Response<NfcKeyInfo> keyResponse = new KeyInfoQuery(vin, simCardId).request();
                    if (!keyResponse.isSuccess()) {
                        // Only reached when isSuccess is false, so the query's code and message
                        // are returned.
                        callback.onResult(new NfcApiResponse(
                                !keyResponse.isSuccess()
                                        ? keyResponse.getCode()
                                        : 0,
                                keyResponse.isSuccess() ? "success" : keyResponse.getMessage()));
                        return;
                    }

                    // The key info is returned whether or not a card exists. Card presence is not
                    // checked here, so callers read it from keyInfo.
                    NfcKeyInfo keyInfo = keyResponse.getResult();
                    NfcApiResponse quaririaNfcResponse = new NfcApiResponse(0, "query succeed");
                    quaririaNfcResponse.setKeyInfo(keyInfo);
                    callback.onResult(quaririaNfcResponse);
                }
            });
            this.worker.start();
        } else {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
    }
}
