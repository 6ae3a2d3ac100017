/*
 * Delivers initialization success to the init2 callback and to the scan listener; each is skipped
 * when it is null.
 */
package com.quariria.key.business;

final class InitBusiness$8 implements Runnable {

    private InitBusiness business;

    InitBusiness$8(InitBusiness business) {
        this.business = business;
    }

    @Override
    public void run() {
        if (business.callback != null) {
            business.callback.onSuccess();
        }

        if (business.vckListener != null) {
            business.vckListener.onSuccess();
        }
    }
}
