/*
 * Reports whether opening a notify channel worked; the error is null on success.
 */
package com.quariria.key.compat.stone.business.ble.request;

import com.quariria.key.exception.QuaririaException;

public interface NotifyListener {
    void onNotify(boolean result, QuaririaException error);
}
