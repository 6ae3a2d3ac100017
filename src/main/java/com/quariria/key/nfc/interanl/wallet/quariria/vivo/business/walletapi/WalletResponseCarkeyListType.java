/*
 * Gson type token for a VivoWalletResponse whose result is a CarkeyListResultBean, used to parse
 * the card-info query reply.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import com.google.gson.reflect.TypeToken;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CarkeyListResultBean;

/**
 * Subclassing TypeToken keeps the full generic type, which getType() reads back.
 */
final class WalletResponseCarkeyListType extends TypeToken<VivoWalletResponse<CarkeyListResultBean>> {

    private WalletRequestThread api;

    WalletResponseCarkeyListType(WalletRequestThread distributedThread) {
        this.api = distributedThread;
    }
}
