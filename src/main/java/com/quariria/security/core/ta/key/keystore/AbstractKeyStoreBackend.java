/*
 * Base KeyStoreAccessor that holds a KeyStore only weakly. It implements alias checks, public key
 * lookup from a private key entry, and SHA256WithECDSA signing and verification. Key retrieval is
 * left to subclasses: getPrivateKey, getPublicKeyByCert and getCertificate return null here, so
 * signing and alias-based verification only produce results through an overriding subclass.
 * Failures are logged and reported as null or false rather than thrown.
 */
package com.quariria.security.core.ta.key.keystore;

import android.text.TextUtils;

import com.quariria.security.log.EngineLog;

import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.ECPublicKey;

public class AbstractKeyStoreBackend implements KeyStoreAccessor {

    private static final String TAG = "O00000o0";

    /**
     * Weak, so this object does not keep the store alive; once the store is collected, hasAlias
     * reports false and every alias-based call returns null or false.
     */
    private WeakReference<KeyStore> keyStoreRef;

    public AbstractKeyStoreBackend(KeyStore keyStore) {
        this.keyStoreRef = new WeakReference<>(keyStore);
    }

    @Override
    public final boolean hasAlias(String alias) {
        try {
            if (this.keyStoreRef.get() == null) {
                return false;
            }
            return this.keyStoreRef.get().containsAlias(alias);
        } catch (KeyStoreException e) {
            EngineLog.logErrorWithTag(TAG, "hasAlias: KeyStoreException");
            logKeyException(e, false);
            return false;
        }
    }

    /**
     * Reads the certificate of a PrivateKeyEntry and returns its public key; other entry types
     * give null, and a missing certificate throws inside the try and also gives null.
     */
    @Override
    public PublicKey getPublicKeyByPrivateKey(String alias) {
        if (!hasAlias(alias) || this.keyStoreRef.get() == null) {
            EngineLog.logErrorWithTag(TAG, "getPublicKeyByPrivateKey:   !hasAlias(alias) || (mKeystore.get() == null)");
            return null;
        }
        try {
            // The null protection parameter means entries are read without a password.
            KeyStore.Entry entry = this.keyStoreRef.get().getEntry(alias, null);
            if (entry == null) {
                EngineLog.logErrorWithTag(TAG, "getPublicKeyByPrivateKey:  null == entry");
                return null;
            } else if (entry instanceof KeyStore.PrivateKeyEntry) {
                return ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
            } else {
                return null;
            }
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "getPublicKeyByPrivateKey: " + e.getMessage());
            logKeyException(e, false);
            return null;
        }
    }

    @Override
    public Certificate getCertificate(String alias) {
        return null;
    }

    @Override
    public final byte[] signWithECDSA(String alias, byte[] data) {
        if (!hasAlias(alias) || this.keyStoreRef.get() == null) {
            EngineLog.logErrorWithTag(TAG, "signWithECDSA: !hasAlias(privateKeyAlias) || (mKeystore.get() == null)");
            return null;
        }
        try {
            return AbstractKeyStoreBackend.signWithECDSA(getPrivateKey(alias), data);
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "signWithECDSA: " + e.getMessage());
            return null;
        }
    }

    @Override
    public final boolean verifyWithECDSA(String alias, byte[] data, byte[] signature) {
        if (!hasAlias(alias) || this.keyStoreRef.get() == null) {
            EngineLog.logErrorWithTag(TAG, "verifyWithECDSA:  !hasAlias(certAlias) || (mKeystore.get() == null) ");
            return false;
        }
        try {
            // The cast expects an EC key: a non-EC key raises ClassCastException, caught below as
            // false, while a null key reaches the other overload and fails there as false.
            return verifyWithECDSA((ECPublicKey) getPublicKeyByCert(alias), data, signature);
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "verifyWithECDSA: " + e.getMessage());
            return false;
        }
    }

    @Override
    public final boolean verifyWithECDSA(PublicKey publicKey, byte[] data, byte[] signature) {
        try {
            Signature instance = Signature.getInstance("SHA256WithECDSA");
            instance.initVerify(publicKey);
            instance.update(data);
            return instance.verify(signature);
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "verifyWithECDSA: " + e.getMessage());
            return false;
        }
    }

    private static byte[] signWithECDSA(PrivateKey privateKey, byte[] data) {
        try {
            Signature instance = Signature.getInstance("SHA256WithECDSA");
            instance.initSign(privateKey);
            instance.update(data);
            return instance.sign();
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "signWithECDSA: " + e.getMessage());
            return null;
        }
    }

    @Override
    public final void logKeyException(Exception exc, boolean flag) {
        String str;
        if (exc == null) {
            EngineLog.logErrorWithTag(TAG, "logKeyException:  null == ex ");
            return;
        }
        String message = exc.getMessage();
        if (TextUtils.isEmpty(message)) {
            str = exc.toString();
        } else {
            str = message;
        }
        EngineLog.logDebug(TAG, "logKeyException: catch an exception " + str);
    }

    /**
     * The base versions return null, and subclasses supply the real lookup.
     */
    public PrivateKey getPrivateKey(String alias) {
        return null;
    }

    public PublicKey getPublicKeyByCert(String alias) {
        return null;
    }
}
