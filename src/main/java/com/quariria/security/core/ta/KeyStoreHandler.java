/*
 * Handler on a caller-chosen Looper that finishes key setup for its KeyStoreManager. On message
 * what 1 it checks whether the key pair is present, then reports success, or failure with a
 * TaNotInitializedException, through the object obtained with access$6700.
 */
package com.quariria.security.core.ta;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quariria.security.core.exception.TaNotInitializedException;
import com.quariria.security.log.EngineLog;

final class KeyStoreHandler extends Handler {
    private KeyStoreManager owner;

    KeyStoreHandler(KeyStoreManager keyStoreManager, Looper looper) {
        super(looper);
        owner = keyStoreManager;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // Any other message code is ignored.
        if (message.what == 1) {
            if (owner.isKeyPairPresent()) {
                KeyStoreManager.access$6700(owner).onSuccess();
            } else {
                EngineLog.logErrorWithTag("TaAdmin", "MSG_WHAT_IMPORT_TEST_WRAPPED_KEY_FINISH\uff1a can't generate wrapped keypair ");
                KeyStoreManager.access$6700(owner).onFailure(new TaNotInitializedException((byte) 0));
            }
        }
    }
}
