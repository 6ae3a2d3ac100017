/*
 * Holds the outcome of one wallet call: resultCode and resultMsg from the two-argument
 * constructor, plus the CPLC, AID and key item count, which only some WalletClient calls fill in
 * through the setters.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi;

public final class ApiResult {
    private String aid;
    private int keyItemCount;
    private String cplc;
    /**
     * Read directly by callers. WalletChecker sets 999 (not installed) or 1000 (version too low),
     * WalletClient sets 998 when a call throws, and 0 means success or whatever code the service
     * reply carries.
     */
    public int resultCode;
    public String resultMsg;

    public final String getCplc() {
        return this.cplc;
    }

    public final void setCplc(String cplc) {
        this.cplc = cplc;
    }

    public final String getAid() {
        return this.aid;
    }

    public final void setAid(String aid) {
        this.aid = aid;
    }

    public final int getKeyItemCount() {
        return this.keyItemCount;
    }

    public final void setKeyItemCount(int keyItemCount) {
        this.keyItemCount = keyItemCount;
    }

    public ApiResult() {
    }

    public ApiResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}
