/*
 * Deletes a key on a background thread, and removes the whole NFC card when the wallet lists
 * exactly one key. The run reads cplc, gets a token and keyId from DeleteKeyQuery, and then lists
 * the card's keys. With one key it gets a server signature, checks the card state and deletes the
 * card. Otherwise it gets a signature, runs CardKeyOperation and deletes only the key. The run
 * fills the fields cplc, token, keyId, timestamp and signData, and the private builders read them,
 * so a builder gives complete parameters only after those steps. Any failed step ends the run and
 * forwards that step's code and message.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business;

import android.os.Build;

import com.quariria.key.business.keycheck.SignDataRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.DeleteNfcKeyBean;
import com.quariria.key.nfc.interanl.dk.request.DeleteKeyQuery;
import com.quariria.key.nfc.interanl.dk.request.KeyEventReporter;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CardListBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CplcBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.IssueCardBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.SignDataBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.operation.CardKeyOperation;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.operation.CardListQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.operation.CardStateCheck;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.operation.CplcQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.operation.DeleteCardOperation;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.operation.DeleteKeyOperation;

/**
 * @desc 删除钥匙，只剩一个钥匙时删除nfc卡片
 */
public final class DeleteCardTask<T> {

    private final String cardId;
    private final QuaririaNfcCallback callback;
    private final String cardCode;
    private final String spId;
    private final String cardIdSuffix;
    private final String extraInfo1;
    private final String extraInfo2;
    /**
     * Set from the DeleteKeyQuery result. It is passed to the sign requests and to the delete-key
     * bean.
     */
    private String token;
    /**
     * Set from the DeleteKeyQuery result and sent as the business ID in the delete-key bean.
     */
    private String keyId;
    /**
     * Fixed once per run, so the signed parameters and the operation parameters carry the same
     * timestamp.
     */
    private String timestamp;
    /**
     * Holds the server signature from the most recent successful sign request of this run.
     */
    private String signData;

    /**
     * Read from the device at the start of each run. It is needed by DeleteKeyQuery, the event
     * report and the builders.
     */
    private String cplc;
    private CardListBean cardList;
    private Thread thread;

    public DeleteCardTask(String cardId, String extraInfo1, String extraInfo2, String cardCode, String spId, QuaririaNfcCallback callback) {
        this.cardId = cardId;
        this.callback = callback;
        this.cardCode = cardCode;
        this.spId = spId;
        // cardId must have at least six characters, or substring throws here. For example,
        // "AB1234567" (9 chars) gives substring(3) = "234567".
        this.cardIdSuffix = cardId.substring(cardId.length() - 6);

        this.extraInfo1 = extraInfo1;
        this.extraInfo2 = extraInfo2;
    }

    public Response<T> execute() {
        // A second execute throws while the previous worker thread is still alive. After that
        // thread terminates, the task can be started again with fresh shared fields.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                timestamp = String.valueOf(System.currentTimeMillis());
                //获取cplc
                CplcQuery cplcQuery = new CplcQuery();
                // Every later step depends on cplc, so a failure here is forwarded at once and
                // nothing else runs.
                Response<CplcBean> cplcBeanResponse = cplcQuery.query();
                if (cplcBeanResponse.isSuccess()) {
                    cplc = cplcBeanResponse.getResult().cplc;

                    //获取token
                    DeleteKeyQuery deleteKeyQuery = new DeleteKeyQuery(cardId, cplc);
                    Response<DeleteNfcKeyBean> deleteNfcKeyBeanResponse = deleteKeyQuery.query();
                    // Without the token and keyId there is nothing to sign, so a failure is
                    // forwarded and the run ends.
                    if (deleteNfcKeyBeanResponse.isSuccess()) {

                        token = deleteNfcKeyBeanResponse.getResult().getToken();
                        keyId = deleteNfcKeyBeanResponse.getResult().getKeyId();
                        //查询当前车辆是否存在钥匙
                        CardListQuery cardListQuery = new CardListQuery(cardCode);
                        Response<CardListBean> cardListBeanResponse = cardListQuery.query();

                        if (cardListBeanResponse.isSuccess()) {
                            // Stored on the task. Only its size decides which deletion path is
                            // taken.
                            cardList = cardListBeanResponse.getResult();

                            for (int i = 0; i < cardList.getCarkeyList().size(); i++) {
                                // Logging only: each entry's card id and reader id are written,
                                // and nothing is filtered or changed.
                                LogUtils.i(this, "cardlist------cardid--" + cardList.getCarkeyList().get(i) + "-----" + cardList.getCarkeyList().get(i).getCardId());
                                LogUtils.i(this, "cardlist------readerid--" + cardList.getCarkeyList().get(i) + "-----" + cardList.getCarkeyList().get(i).getReaderId());
                            }


                            //当只有一个钥匙时
                            if (cardList.getCarkeyList().size() == 1) {
                                LogUtils.i(this, "剩一个钥匙，走删除nfc操作");

                                // Reached only when the list has exactly one entry. A list of
                                // zero, two or more entries goes to the delete-key branch.
                                Response<SignDataBean> signDataBeanResponse;

                                //获取服务器签名
                                signDataBeanResponse = new SignDataRequest(buildDeleteSignBean(token).transDeleteSignParam(), "2").execute();

                                // The bean signed here is built by buildDeleteSignBean with the
                                // token placed in its signData field, together with cplc,
                                // cardCode, spId and timestamp.
                                if (signDataBeanResponse.isSuccess()) {
                                    signData = signDataBeanResponse.getResult().getSignData();
                                } else {
                                    // A signature failure is forwarded and the run returns before
                                    // any card operation and before the event report.
                                    callback.onResult(new NfcApiResponse<Object>(signDataBeanResponse.getCode(), signDataBeanResponse.getMessage()));
                                    return;
                                }

                                //查询是否工作状态正常
                                CardStateCheck cardStateCheck = new CardStateCheck(cardCode);
                                // The state check comes before deletion. If it fails, its own
                                // response is what gets reported and forwarded.
                                Response<String> cardStateResponse = cardStateCheck.execute();
                                if (cardStateResponse.isSuccess()) {

                                    DeleteCardOperation deleteCardOperation = new DeleteCardOperation(buildDeleteCardBean(signData));

                                    // Reassigned so that the event report and callback below carry
                                    // the delete operation's result, not the state check's.
                                    cardStateResponse = deleteCardOperation.execute();
                                }

                                //上报埋点信息
                                new KeyEventReporter(cardId, 2, cplc, cardStateResponse.isSuccess() ? 0 : 1, Build.BRAND).report();

                                // The event just before it is reported with type 2 and status 0 on
                                // success or 1 on failure. This callback then forwards the same
                                // final code and message.
                                callback.onResult(new NfcApiResponse<String>(cardStateResponse.getCode(), cardStateResponse.getMessage()));
                            } else {
                                LogUtils.i(this, "多个钥匙，走删除钥匙操作");

                                Response<SignDataBean> signDataBeanResponse;

                                //删除钥匙操作签名
                                signDataBeanResponse = new SignDataRequest(buildDeleteKeyBean(token, token).transDeleteParam(), "2").execute();

                                // This signature covers the delete-key bean with the token in both
                                // the token and signData slots. The real signature is put into a
                                // fresh bean only when the delete runs.
                                if (signDataBeanResponse.isSuccess()) {
                                    signData = signDataBeanResponse.getResult().getSignData();
                                } else {

                                    // On failure the run ends without running CardKeyOperation or
                                    // reporting an event.
                                    callback.onResult(new NfcApiResponse<Object>(signDataBeanResponse.getCode(), signDataBeanResponse.getMessage()));
                                    return;
                                }

                                // Must succeed before DeleteKeyOperation runs. If it fails, its
                                // response is reported and forwarded as the final result.
                                Response<String> cardKeyOperationResponse = new CardKeyOperation(cardCode).execute();
                                if (cardKeyOperationResponse.isSuccess()) {

                                    // The bean is rebuilt with the signature just received. It
                                    // carries operation type "1" and keyId as the business ID.
                                    DeleteKeyOperation deleteKeyOperation = new DeleteKeyOperation(buildDeleteKeyBean(token, signData));
                                    cardKeyOperationResponse = deleteKeyOperation.execute();
                                }

                                //上报埋点信息
                                new KeyEventReporter(cardId, 2, cplc, cardKeyOperationResponse.isSuccess() ? 0 : 1, Build.BRAND).report();

                                callback.onResult(new NfcApiResponse<String>(cardKeyOperationResponse.getCode(), cardKeyOperationResponse.getMessage()));
                            }
                        } else {

                            // A failed card list query with code 1000 is reported as code 0 with
                            // "delete key success". Any other failure code is forwarded with its
                            // message.
                            if (cardListBeanResponse.getCode() == 1000) {
                                callback.onResult(new NfcApiResponse<String>(0, "delete key success"));
                            } else {
                                callback.onResult(new NfcApiResponse<Object>(cardListBeanResponse.getCode(), cardListBeanResponse.getMessage()));
                            }

                        }
                    } else {
                        // DeleteKeyQuery failed, so its code and message go to the caller
                        // unchanged.
                        callback.onResult(new NfcApiResponse<Object>(deleteNfcKeyBeanResponse.getCode(), deleteNfcKeyBeanResponse.getMessage()));
                    }
                } else {
                    // Reading cplc failed, so nothing else was tried.
                    callback.onResult(new NfcApiResponse<Object>(cplcBeanResponse.getCode(), cplcBeanResponse.getMessage()));
                }
            }
        });
        thread.start();
        return null;
    }

    //删除nfc卡片签名参数
    private IssueCardBean buildDeleteSignBean(String signData) {
        // Its only caller passes the token as signData. Unlike buildDeleteCardBean, it also sets
        // cplc.
        IssueCardBean bean = new IssueCardBean();
        bean.setCplc(cplc);
        bean.setCardCode(cardCode);
        bean.setSpId(spId);
        bean.setTimestamp(timestamp);
        bean.setSignData(signData);
        return bean;
    }

    //删除nfc卡片参数
    private IssueCardBean buildDeleteCardBean(String signData) {
        // Holds the fields sent to DeleteCardOperation: no cplc, token, business ID or operation
        // type, only the signature just obtained.
        IssueCardBean bean = new IssueCardBean();
        bean.setCardCode(cardCode);
        bean.setSpId(spId);
        bean.setTimestamp(timestamp);
        bean.setSignData(signData);
        return bean;
    }

    //删除钥匙参数
    private IssueCardBean buildDeleteKeyBean(String token, String signData) {
        // Used twice in a run: first with the token in both slots to get a signature, then with
        // the returned signature to run DeleteKeyOperation.
        IssueCardBean bean = new IssueCardBean();
        bean.setCardCode(cardCode);
        bean.setCplc(cplc);
        bean.setBusinessID(keyId);
        bean.setSpId(spId);
        bean.setTimestamp(timestamp);
        bean.setOperationType("1");
        bean.setSignData(signData);
        bean.setToken(token);
        // ExtraInfo is an inner class, so a throwaway IssueCardBean serves as its enclosing
        // instance. The extra info is left at its defaults.
        bean.setExtraInfo(new IssueCardBean().new ExtraInfo());
        return bean;
    }


}
