package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi.result;

import androidx.annotation.Keep;

/** A wallet call's answer as Gson reads it: the wallet's code and message. */
@Keep
public class WalletResult {
    public int resultCode;
    public String resultMsg;
}
