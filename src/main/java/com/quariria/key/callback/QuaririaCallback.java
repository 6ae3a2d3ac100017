/*
 * Reports a job's plain success, or its failure as a QuaririaException.
 */
package com.quariria.key.callback;

import com.quariria.key.exception.QuaririaException;

public interface QuaririaCallback {
    void onSuccess();

    void onError(QuaririaException e);
}
