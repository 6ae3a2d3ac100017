package com.quariria.key.callback;

import com.quariria.key.exception.QuaririaException;

/** state 0 = the key is enabled on this phone, 1 = it is not. */
public interface QuaririaKeyEnabledStateCallback {
    void onSuccess(int state);

    void onError(QuaririaException e);
}
