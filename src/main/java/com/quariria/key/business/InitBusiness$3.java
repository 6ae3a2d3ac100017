/*
 * Runs on the main handler at the end of init2 and hands the user id and verifyCallback to
 * CryptoSession.installTa, whose result decides how initialization continues.
 */
package com.quariria.key.business;

import com.quariria.key.crypto.CryptoSession;

final class InitBusiness$3 implements Runnable {

    private InitBusiness business;

    InitBusiness$3(InitBusiness business) {
        this.business = business;
    }

    @Override
    public void run() {
        CryptoSession.getInstance().installTa(InitBusiness.getContext(), business.configuration.getUserId(),
                business.verifyCallback);
    }
}
