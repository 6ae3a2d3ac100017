/*
 * Delivers an initialization failure to both listeners; the scan listener receives the form
 * converted by toVckException, and a null listener is skipped.
 */
package com.quariria.key.business;

import com.quariria.key.exception.QuaririaException;

final class InitBusiness$9 implements Runnable {

    private QuaririaException exception;
    private InitBusiness business;

    InitBusiness$9(InitBusiness business, QuaririaException exception) {
        this.business = business;
        this.exception = exception;
    }

    @Override
    public void run() {
        if (business.callback != null) {
            business.callback.onError(exception);
        }

        if (business.vckListener != null) {
            business.vckListener.onError(exception.toVckException());
        }
    }
}
