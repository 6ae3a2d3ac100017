/*
 * KeyStoreAccessor that reads keys and certificates with the direct KeyStore calls getKey and
 * getCertificate. As a result, one alias can supply both the private key and, through its
 * certificate, the public key used for verification. Like the legacy backend it keeps its own weak
 * reference to the same store, and it logs and returns null when the alias is missing, the store
 * has been collected or the lookup throws.
 */
package com.quariria.security.core.ta.key.keystore;

import com.quariria.security.log.EngineLog;

import java.lang.ref.WeakReference;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

public final class ModernKeyStoreBackend extends AbstractKeyStoreBackend {

    private WeakReference<KeyStore> modernKeyStoreRef;

    public ModernKeyStoreBackend(KeyStore keyStore) {
        super(keyStore);
        this.modernKeyStoreRef = new WeakReference<>(keyStore);
    }

    @Override
    public final Certificate getCertificate(String alias) {
        try {
            if (hasAlias(alias)) {
                if (this.modernKeyStoreRef.get() != null) {
                    // KeyStore.getCertificate answers for both key entries and trusted-certificate
                    // entries.
                    return this.modernKeyStoreRef.get().getCertificate(alias);
                }
            }
            EngineLog.logErrorWithTag("", "getCertificate:  !hasAlias(alias) || (mKeystore.get() == null)");
            return null;
        } catch (KeyStoreException e) {
            EngineLog.logErrorWithTag("QuaririaKeyImpl", "getCertificate: " + e.getMessage());
            logKeyException(e, false);
            return null;
        }
    }

    @Override
    public final PrivateKey getPrivateKey(String alias) {
        if (hasAlias(alias)) {
            if (this.modernKeyStoreRef.get() != null) {
                try {
                    // Reads with a null password, as the getEntry calls do; a key that is not a
                    // PrivateKey, such as a secret key under the alias, yields null without
                    // logging.
                    Key key = this.modernKeyStoreRef.get().getKey(alias, null);
                    if (key == null) {
                        EngineLog.logErrorWithTag("QuaririaKeyImpl", "getPrivateKey: null == key ");
                        return null;
                    } else if (key instanceof PrivateKey) {
                        return (PrivateKey) key;
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    EngineLog.logErrorWithTag("QuaririaKeyImpl", "getPrivateKey: " + e.getMessage());
                    logKeyException(e, false);
                    return null;
                }
            }
        }
        EngineLog.logErrorWithTag("QuaririaKeyImpl", "getPrivateKey:   !hasAlias(alias) || (mKeystore.get() == null) ");
        return null;
    }

    @Override
    public final PublicKey getPublicKeyByPrivateKey(String alias) {
        // Uses the base lookup through a PrivateKeyEntry.
        return super.getPublicKeyByPrivateKey(alias);
    }

    /**
     * Alias-based verification gets its key here; a missing certificate gives null, which the base
     * class turns into a false verification.
     */
    @Override
    public final PublicKey getPublicKeyByCert(String alias) {
        if (!hasAlias(alias) || this.modernKeyStoreRef.get() == null) {
            EngineLog.logErrorWithTag("QuaririaKeyImpl", "getPublicKeyByCert:  !hasAlias(certAlias) || (mKeystore.get() == null)");
            return null;
        }
        try {
            Certificate certificate = this.modernKeyStoreRef.get().getCertificate(alias);
            if (certificate == null) {
                EngineLog.logErrorWithTag("QuaririaKeyImpl", "getPublicKeyByCert :   null == certificate");
                return null;
            }
            return certificate.getPublicKey();
        } catch (Exception e) {
            EngineLog.logErrorWithTag("QuaririaKeyImpl", "getPublicKeyByCert: " + e.getMessage());
            logKeyException(e, false);
            return null;
        }
    }

}
