package com.quariria.key.business.keycheck;

import com.quariria.key.exception.QuaririaException;

/** The outcome of one step; the exception is null on success. */
public interface ResultCallback {
    void onResult(boolean result, QuaririaException exception);
}
