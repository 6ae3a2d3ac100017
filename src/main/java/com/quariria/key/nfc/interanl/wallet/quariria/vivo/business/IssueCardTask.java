/*
 * Issues an NFC card, or adds a key to a card that is already open, on a background thread. The
 * run reads cplc and stops with code 20004 if the key info already shows an NFC card. It then
 * fetches a business id and asks whether the card is already open, which sets operationType. A
 * personalization request then supplies a token. After a server signature, an open card gets
 * CardKeyOperation followed by a signed CardUpdateOperation, and any other card gets
 * IssueCardOperation. The run fills the fields cplc, businessId, timestamp, token and signData,
 * and the builders read them, so builders give full parameters only after those steps. A failed
 * step forwards its code and message and ends the run.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business;

import android.os.Build;

import com.quariria.key.business.keycheck.SignDataRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.PersonalizedKeyBean;
import com.quariria.key.nfc.interanl.dk.request.BusinessInfoQuery;
import com.quariria.key.nfc.interanl.dk.request.KeyEventReporter;
import com.quariria.key.nfc.interanl.dk.request.KeyInfoQuery;
import com.quariria.key.nfc.interanl.dk.request.KeyPersonalization;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.BusinessBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CplcBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.IssueCardBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.SignDataBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.operation.CardKeyOperation;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.operation.CardOpenStateQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.operation.CardUpdateOperation;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.operation.CplcQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.operation.IssueCardOperation;

/**
 * @desc 开卡/添加钥匙
 */
public final class IssueCardTask<T> {
    private String cplc;
    private final String cardId;
    /**
     * 2 when the card-open query returned 1406, otherwise 1. It is passed to KeyPersonalization
     * and chooses the issue or update branch.
     */
    private int operationType;
    /**
     * Taken from the business info query's key id and sent as the business ID in both beans.
     */
    private String businessId;
    private String timestamp;
    private String signData;
    private String token;
    private final QuaririaNfcCallback callback;
    private final String cardCode;
    private final String spId;
    private final String cardIdSuffix;
    private final String extraInfo1;
    private final String extraInfo2;

    private Thread thread;

    public IssueCardTask(String cardId, String extraInfo1, String extraInfo2, String cardCode, String spId, QuaririaNfcCallback callback) {
        this.cardId = cardId;
        this.callback = callback;
        this.cardCode = cardCode;
        this.spId = spId;
        // cardId must be at least six characters long, or the constructor throws. For example,
        // "AB1234567" yields "234567".
        this.cardIdSuffix = cardId.substring(cardId.length() - 6);
        this.extraInfo1 = extraInfo1;
        this.extraInfo2 = extraInfo2;
    }

    public Response<T> execute() {
        // Refuses to start while an earlier run's thread is still alive. A terminated task can be
        // executed again.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // This check runs inside the worker thread, so the thread still starts. With a
                // null callback it performs no query and reports nothing.
                if(callback == null) {
                    return;
                }

                // One timestamp per run, shared by every bean signed or sent in this run.
                timestamp = String.valueOf(System.currentTimeMillis());
                CplcQuery cplcQuery = new CplcQuery();
                Response<CplcBean> cplcBeanResponse = cplcQuery.query();
                if (cplcBeanResponse.isSuccess()) {
                    cplc = cplcBeanResponse.getResult().cplc;
                    KeyInfoQuery keyInfoQuery = new KeyInfoQuery(cardId, cplc);
                    Response<NfcKeyInfo> nfcKeyInfoResponse = keyInfoQuery.query();
                    //查询是否有钥匙
                    if (nfcKeyInfoResponse.isSuccess()) {
                        NfcKeyInfo nfcKeyInfo = nfcKeyInfoResponse.getResult();
                        // A key that already has an NFC card ends the run with code 20004 and no
                        // message. No issue operation and no event report happen.
                        if (nfcKeyInfo.hasNFCCard()) {

                            callback.onResult(new NfcApiResponse(20004));
                            return;
                        }
                    } else {

                        // The key info query failed, so its code and message are forwarded and
                        // nothing more is tried.
                        callback.onResult(new NfcApiResponse(nfcKeyInfoResponse.getCode(), nfcKeyInfoResponse.getMessage()));
                        return;
                    }

                    BusinessInfoQuery businessInfoQuery = new BusinessInfoQuery(cardId, cplc);
                    Response<BusinessBean> businessBeanResponse = businessInfoQuery.query();

                    if (businessBeanResponse.isSuccess()) {

                        businessId = businessBeanResponse.getResult().getKeyId();

                        //查询卡片是否已开通
                        CardOpenStateQuery cardOpenStateQuery = new CardOpenStateQuery(cardCode);
                        Response<String> cardOpenStateResponse = cardOpenStateQuery.query();
                        // Only the code 1406 selects the update path (2). Every other code,
                        // including a failed query, selects first issue (1).
                        if (cardOpenStateResponse.getCode() == 1406) {

                            operationType = 2;
                        } else {

                            operationType = 1;
                        }

                        // The chosen operationType is sent here as well, and the fourth argument
                        // is passed as null.
                        KeyPersonalization keyPersonalization = new KeyPersonalization(cardId, businessId, operationType, null, cplc);
                        Response<PersonalizedKeyBean> response = keyPersonalization.personalize();
                        if (response.isSuccess()) {
                            // The token goes into both beans, and the first signature requests use
                            // it in the signData slot too.
                            token = response.getResult().getToken();

                            //获取服务器签名
                            Response<SignDataBean> signDataBeanResponse = new SignDataRequest(buildIssueCardBean(token, token).transToParam(), "2").execute();
                            // This first signature is required in both branches. Each branch then
                            // requests its own signature before its card operation, and that later
                            // one is the signature actually used.
                            if (!signDataBeanResponse.isSuccess()) {
                                callback.onResult(new NfcApiResponse<Object>(signDataBeanResponse.getCode(), signDataBeanResponse.getMessage()));
                                return;
                            }
                            signData = signDataBeanResponse.getResult().getSignData();

                            Response<String> operationResponse;

                            //卡片在服务器记录已开通
                            if (operationType == 2) {
                                // Update path: CardKeyOperation runs first. Only if it succeeds
                                // are the update parameters signed and CardUpdateOperation run. If
                                // it fails, its response becomes the reported result.
                                LogUtils.i(this, "response----------卡片在服务器记录已开通，调用更新接口 添加钥匙操作");

                                CardKeyOperation cardKeyOperation = new CardKeyOperation(cardCode);
                                operationResponse = cardKeyOperation.execute();
                                if(operationResponse.isSuccess()){

                                    // Signs the update bean built with the token in both slots.
                                    // The bean is then rebuilt with the returned signature for
                                    // CardUpdateOperation.
                                    signDataBeanResponse = new SignDataRequest(buildUpdateCardBean(token, token).transToUpdateParam(), "2").execute();
                                    if (signDataBeanResponse.isSuccess()) {
                                        signData = signDataBeanResponse.getResult().getSignData();
                                        //更新发卡
                                        CardUpdateOperation cardUpdateOperation = new CardUpdateOperation(buildUpdateCardBean(token, signData));
                                        operationResponse = cardUpdateOperation.execute();
                                    } else {
                                        // A failed update signature is forwarded and the run
                                        // returns without reporting an event.
                                        callback.onResult(new NfcApiResponse<Object>(signDataBeanResponse.getCode(), signDataBeanResponse.getMessage()));
                                        return;
                                    }
                                }
                            } else {
                                // First-issue path: the issue bean is signed again, and
                                // IssueCardOperation receives a bean carrying that new signature.
                                LogUtils.i(this, "response--------卡片在服务器未开卡");

                                signDataBeanResponse = new SignDataRequest(buildIssueCardBean(token, token).transToParam(), "2").execute();
                                if (signDataBeanResponse.isSuccess()) {
                                    signData = signDataBeanResponse.getResult().getSignData();
                                } else {
                                    // On failure no card is issued and no event is reported.
                                    callback.onResult(new NfcApiResponse<Object>(signDataBeanResponse.getCode(), signDataBeanResponse.getMessage()));
                                    return;
                                }


                                //开卡
                                IssueCardOperation issueCardOperation = new IssueCardOperation(buildIssueCardBean(token, signData));

                                operationResponse = issueCardOperation.execute();
                            }

                            // Reports event type 1 with status 0 on success or 1 on failure. The
                            // callback then forwards the same operation response.
                            new KeyEventReporter(cardId,1,cplc,operationResponse.isSuccess() ? 0 : 1, Build.BRAND).report();
                            callback.onResult(new NfcApiResponse<String>(operationResponse.getCode(), operationResponse.getMessage()));

                        } else {
                            // Personalization failed, so no signature is requested and no event is
                            // reported.
                            callback.onResult(new NfcApiResponse<Object>(response.getCode(), response.getMessage()));
                        }

                    } else {
                        // Without a business id nothing can be issued, so the query's failure is
                        // forwarded.
                        callback.onResult(new NfcApiResponse<Object>(businessBeanResponse.getCode(), businessBeanResponse.getMessage()));
                    }
                } else {
                    // Reading cplc failed, so no server query was made.
                    callback.onResult(new NfcApiResponse<Object>(cplcBeanResponse.getCode(), cplcBeanResponse.getMessage()));
                }
            }
        });
        thread.start();
        return null;
    }

    //开卡参数
    private IssueCardBean buildIssueCardBean(String token, String signData) {
        // Leaves operationType unset, which is how it differs from buildUpdateCardBean. It is
        // called with the token as signData before a signature exists, and with the real signature
        // afterwards.
        IssueCardBean bean = new IssueCardBean();
        bean.setCardCode(cardCode);
        bean.setCplc(cplc);
        bean.setBusinessID(businessId);
        bean.setSpId(spId);
        bean.setTimestamp(timestamp);
        bean.setSignData(signData);
        bean.setToken(token);
        bean.setExtraInfo(new IssueCardBean().new ExtraInfo());
        return bean;
    }

    //更新发卡参数
    private IssueCardBean buildUpdateCardBean(String token, String signData) {
        // Has the same fields as buildIssueCardBean plus operation type "2". The ExtraInfo uses a
        // throwaway IssueCardBean as its enclosing instance.
        IssueCardBean bean = new IssueCardBean();
        bean.setCardCode(cardCode);
        bean.setCplc(cplc);
        bean.setBusinessID(businessId);
        bean.setSpId(spId);
        bean.setOperationType("2");
        bean.setTimestamp(timestamp);
        bean.setSignData(signData);
        bean.setToken(token);
        bean.setExtraInfo(new IssueCardBean().new ExtraInfo());
        return bean;
    }
}
