/*
 * Looks up key information for one card on a background thread. It first reads cplc, then passes
 * it with the card id to KeyInfoQuery. On success the callback gets code 0, "query succeed" and
 * the NfcKeyInfo attached through setKeyInfo. A failure in either step forwards that step's code
 * and message. execute returns null, so the result is available only through the callback.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.request.KeyInfoQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CplcBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.operation.CplcQuery;

public final class KeyInfoQueryTask<T> {

    private final String cardId;
    private final QuaririaNfcCallback callback;

    private Thread thread;
    
    /**
     * Written by each run before the key info query. It is kept on the task but not read elsewhere
     * in this class.
     */
    private String cplc;

    public KeyInfoQueryTask(String cardId, QuaririaNfcCallback callback) {
        this.cardId = cardId;
        this.callback = callback;
    }

    public Response<T> execute() {
        // Throws while a previous run's thread is alive. After that thread ends, the task may run
        // again.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                CplcQuery cplcQuery = new CplcQuery();
                Response<CplcBean> cplcBeanResponse = cplcQuery.query();
                if (cplcBeanResponse.isSuccess()) {
                    cplc = cplcBeanResponse.getResult().cplc;
                    KeyInfoQuery keyInfoQuery = new KeyInfoQuery(cardId, cplc);
                    Response<NfcKeyInfo> nfcKeyInfoResponse = keyInfoQuery.query();
                    //查询是否有钥匙
                    if (nfcKeyInfoResponse.isSuccess()) {
                        NfcKeyInfo nfcKeyInfo = nfcKeyInfoResponse.getResult();
                        // Success always carries code 0 and a fixed message, while the actual data
                        // travels in the keyInfo field.
                        NfcApiResponse<NfcKeyInfo> response = new NfcApiResponse(0,"query succeed");
                        response.setKeyInfo(nfcKeyInfo);
                        callback.onResult(response);
                    } else {
                        callback.onResult(new NfcApiResponse(nfcKeyInfoResponse.getCode(),  nfcKeyInfoResponse.getMessage()));
                    }

                } else {
                    // The key info query is skipped when cplc cannot be read, and the cplc failure
                    // is reported instead.
                    callback.onResult(new NfcApiResponse(cplcBeanResponse.getCode(),  cplcBeanResponse.getMessage()));
                }
            }
        });
        thread.start();
        return null;
    }

}
