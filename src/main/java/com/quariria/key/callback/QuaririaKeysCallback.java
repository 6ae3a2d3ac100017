/*
 * Receives the keys together with the hasMore flag on success, or a QuaririaException on failure.
 */
package com.quariria.key.callback;

import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.exception.QuaririaException;

import java.util.List;

public interface QuaririaKeysCallback {
    void onSuccess(List<QuaririaSecureKey> keys, boolean hasMore);

    void onError(QuaririaException e);
}
