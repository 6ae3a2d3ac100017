/*
 * Gson type token for a VivoWalletResponse with a String result, used for every other operation.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.walletapi;

import com.google.gson.reflect.TypeToken;

final class WalletResponseStringType extends TypeToken<VivoWalletResponse<String>> {

    private WalletRequestThread api;

    WalletResponseStringType(WalletRequestThread distributedThread) {
        this.api = distributedThread;
    }
}
