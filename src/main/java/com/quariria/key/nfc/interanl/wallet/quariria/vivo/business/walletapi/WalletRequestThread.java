/*
 * Runs a single wallet-service call on its own thread, picking the method from the operation name,
 * then parses the JSON reply with Gson into a response type chosen the same way. It copies the
 * parsed code, message and result into the response object it shares with the caller, then calls
 * notifyAll on the shared lock. The caller holds that lock when it starts this thread and waits up
 * to 41 seconds while the code is still 997, so the notify is what ends its wait.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;

import java.util.Map;

final class WalletRequestThread extends Thread {

    private VivoWalletApi api;
    private String operation;
    private Map requestParams;
    /**
     * Shared with the waiting caller, which reads it after waking; this thread only writes into
     * it.
     */
    private VivoWalletResponse response;
    private Object lock;

    WalletRequestThread(VivoWalletApi distributedApi,
                        String operation, Map requestParams,
                        VivoWalletResponse response,
                        Object lock) {
        this.api = distributedApi;
        this.operation = operation;
        this.requestParams = requestParams;
        this.response = response;
        this.lock = lock;
    }

    @Override
    public void run() {
        try {
            // An operation that matches no case leaves this empty, and the empty string is still
            // handed to the parser below.
            String result = "";
            switch (operation) {
                case "vivo_nfc_operation_query_cplc":
                    // walletService is read from the api when the call runs; any exception here,
                    // including one from a null service, goes to the outer catch.
                    result = api.walletService.queryCplc();
                    break;
                case "vivo_nfc_operation_issue_card_state":
                    result = api.walletService.issueCardState(requestParams);
                    break;
                case "vivo_nfc_operation_update_card_state":
                    result = api.walletService.updateCardState(requestParams);
                    break;
                case "vivo_nfc_operation_update_card":
                    result = api.walletService.updateCard(requestParams);
                    break;
                case "vivo_nfc_operation_query_card_info":
                    result = api.walletService.queryCardInfo(requestParams);
                    break;
                case "vivo_nfc_operation_delete_card_state":
                    result = api.walletService.deleteCardState(requestParams);
                    break;
                case "vivo_nfc_operation_delete_card":
                    result = api.walletService.deleteCard(requestParams);
                    break;
                case "vivo_nfc_operation_issue_card":
                    result = api.walletService.issueCard(requestParams);
                    break;
            }
            LogUtils.i(this, "vivo wallet response is " + result);
            try {
                VivoWalletResponse walletResponse;
                // The reply type depends on the operation: the CPLC query parses into a CplcBean
                // result, the card-info query into a CarkeyListResultBean, and every other
                // operation into a String.
                if (operation.equalsIgnoreCase("vivo_nfc_operation_query_cplc")) {
                    walletResponse = new Gson().fromJson(result, new WalletResponseCplcType(this).getType());
                } else if (operation.equalsIgnoreCase("vivo_nfc_operation_query_card_info")) {
                    walletResponse = new Gson().fromJson(result, new WalletResponseCarkeyListType(this).getType());
                } else {
                    walletResponse = new Gson().fromJson(result, new WalletResponseStringType(this).getType());
                }
                // Fields are copied into the existing object rather than replacing it, because the
                // caller still holds and returns that same instance.
                response.setCode(walletResponse.getCode());

                response.setMessage(walletResponse.getMessage());
                // A reply with no result leaves whatever result the shared response already had.
                if (walletResponse.getResult() != null) {
                    response.setResult(walletResponse.getResult());
                }
            } catch (Exception e) {
                LogUtils.e(VivoWalletApi.tag, e.toString());
                LogUtils.i(this, "parse vivo wallet response data fail");
                // 20107 marks a reply that could not be parsed, and it also differs from 997, so
                // the caller sees the call as finished.
                response.setCode(20107);
            }
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.e(VivoWalletApi.class.getSimpleName(), e.toString());
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

}
