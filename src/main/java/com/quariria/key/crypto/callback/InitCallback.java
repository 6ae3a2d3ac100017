package com.quariria.key.crypto.callback;

/** The result of installing the secure element's trusted app. */
public interface InitCallback {
    void onSuccess();

    void onFailure(int errorCode);
}
