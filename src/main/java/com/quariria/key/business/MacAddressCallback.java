/*
 * Receives the result of the key check that BorrowKeyListener starts after saving a borrowed key.
 * Both outcomes are only logged at info level, and nothing is passed on to the caller.
 */
package com.quariria.key.business;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class MacAddressCallback implements QuaririaCallback {
    MacAddressCallback(BorrowKeyListener outer1) {
        super();
        this.outer = outer1;
    }

    private BorrowKeyListener outer;

    @Override
    public void onSuccess() {
        LogUtils.i(this, "mac address request success");
    }

    @Override
    public void onError(QuaririaException exception) {
        LogUtils.i(this, "mac address request failure");
    }
}
