package com.quariria.key.business.activation;

import com.quariria.key.callback.QuaririaCallback;

/** The outcome of the connection an activation waits for. */
public interface ActivationCallback extends QuaririaCallback {
}
