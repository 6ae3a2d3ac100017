/*
 * Gson type token for a VivoWalletResponse carrying a CplcBean result, used to parse the CPLC
 * query reply.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CplcBean;

/**
 * As a subclass, its getType() returns the parameterized type.
 */
final class WalletResponseCplcType extends TypeToken<VivoWalletResponse<CplcBean>> {

    private WalletRequestThread api;

    WalletResponseCplcType(WalletRequestThread distributedThread) {
        this.api = distributedThread;
    }
}
