/*
 * Keeps one callback of each kind, and a later set replaces the earlier one; the two setCallback
 * overloads are told apart only by argument type.
 */
package com.quariria.key.business.activation;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeyEnabledStateCallback;
import com.quariria.key.exception.QuaririaException;

/** The caller's callbacks of the running activation and state check. */
final class CallbackHolder {
    /** The activation's outcome, named by vin. */
    final class VinCallback {
        /**
         * The vin is not used; with no callback set, the result is dropped.
         */
        void onSuccess(String vin) {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        void onError(String vin, QuaririaException exception) {
            if (callback != null) {
                callback.onError(exception);
            }
        }
    }

    private QuaririaCallback callback;
    private QuaririaKeyEnabledStateCallback enabledStateCallback;
    /**
     * One instance for the holder's life that reads callback at each call, so a callback set after
     * getCallback still receives the result.
     */
    private final VinCallback vinCallback = new VinCallback();

    void setCallback(QuaririaCallback callback) {
        this.callback = callback;
    }

    void setCallback(QuaririaKeyEnabledStateCallback callback) {
        this.enabledStateCallback = callback;
    }

    VinCallback getCallback() {
        return vinCallback;
    }

    QuaririaKeyEnabledStateCallback getEnabledStateCallback() {
        return enabledStateCallback;
    }
}
