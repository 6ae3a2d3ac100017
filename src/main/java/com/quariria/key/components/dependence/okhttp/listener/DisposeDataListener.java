package com.quariria.key.components.dependence.okhttp.listener;

import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;

/** The outcome of one key-server request, on the main thread. */
public interface DisposeDataListener {
    void onSuccess(Object response);

    void onFailure(OkHttpException exception);
}
