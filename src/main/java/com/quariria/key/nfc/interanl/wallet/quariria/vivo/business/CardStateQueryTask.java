/*
 * Asks the wallet API for a card's state on a background thread and hands the outcome to the
 * callback. The constructor stores the card id under the "cardCode" key, and each run sends that
 * map unchanged. The result arrives only through the callback, on the worker thread. The wallet
 * code 1007 is passed through, and every other code is reported as 0 with the wallet's message.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletApi;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi.VivoWalletResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 查询卡片状态
 */
public final class CardStateQueryTask<T> {

    private final QuaririaNfcCallback callback;
    /**
     * Built once in the constructor and never changed afterwards, so a repeated execute sends the
     * same card id.
     */
    private final Map<String, String> params = new HashMap<>();
    private Thread thread;

    public CardStateQueryTask(String cardId, QuaririaNfcCallback callback) {
        this.callback = callback;
        params.clear();
        params.put("cardCode", cardId);
    }

    public Response<T> execute() {
        // A second execute while the previous thread is still alive throws. Once that thread has
        // terminated, the task can be run again.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                VivoWalletResponse vivoResponse = VivoWalletApi.getInstance().callWalletApi("vivo_nfc_operation_issue_card_state", params);
                // Only 1007 keeps its wallet code. Any other code, including failure codes, is
                // turned into 0 but keeps the wallet message.
                if (vivoResponse.getCode() == 1007) {
                    callback.onResult(new NfcApiResponse<String>(vivoResponse
                            .getCode(), vivoResponse.getMessage()));
                } else {

                    callback.onResult(new NfcApiResponse<String>(0, vivoResponse.getMessage()));
                }
            }
        });
        thread.start();
        // Always null. Callers must wait for callback.onResult instead of using this return value.
        return null;
    }


}
