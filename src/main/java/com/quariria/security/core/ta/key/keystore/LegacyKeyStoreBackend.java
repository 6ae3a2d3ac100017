/*
 * KeyStoreAccessor for stores that keep keys and certificates in separate entry types. Private
 * keys come from a PrivateKeyEntry, while certificates and verification keys come from a
 * TrustedCertificateEntry, and all are read through getEntry without a password. Each lookup first
 * checks the alias with the inherited hasAlias. It logs and returns null for a missing alias, a
 * collected store, a null entry or an exception; an entry of the wrong type returns null without
 * logging.
 */
package com.quariria.security.core.ta.key.keystore;

import com.quariria.security.log.EngineLog;

import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

public class LegacyKeyStoreBackend extends AbstractKeyStoreBackend {

    private static String LEGACY_TAG = "O00000o";

    /**
     * Points to the same store as the base class field, which is private there and so cannot be
     * read from this class.
     */
    private WeakReference<KeyStore> legacyKeyStoreRef;

    public LegacyKeyStoreBackend(KeyStore keyStore) {
        super(keyStore);
        this.legacyKeyStoreRef = new WeakReference<>(keyStore);
    }

    @Override
    public final Certificate getCertificate(String alias) {
        // Only trusted-certificate entries count, so a certificate held inside a PrivateKeyEntry
        // under this alias is not returned.
        if (hasAlias(alias) && this.legacyKeyStoreRef.get() != null) {
            try {
                KeyStore.Entry entry = this.legacyKeyStoreRef.get().getEntry(alias, null);
                if (entry == null) {
                    EngineLog.logErrorWithTag(LEGACY_TAG, "getCertificate: null == entry ");
                    return null;
                } else if (entry instanceof KeyStore.TrustedCertificateEntry) {
                    return ((KeyStore.TrustedCertificateEntry) entry).getTrustedCertificate();
                } else {
                    return null;
                }
            } catch (Exception e) {
                EngineLog.logErrorWithTag("QuaririaKeyImplLegacy", "getCertificate: " + e.getMessage());
                logKeyException(e, false);
                return null;
            }
        } else {
            EngineLog.logErrorWithTag(LEGACY_TAG, "getCertificate:  !hasAlias(alias) || (mKeystore.get() == null) ");
            return null;
        }
    }

    @Override
    public final PrivateKey getPrivateKey(String alias) {
        // Only a PrivateKeyEntry yields a key; a trusted-certificate entry under the same alias
        // returns null.
        if (hasAlias(alias) && this.legacyKeyStoreRef.get() != null) {
            try {
                KeyStore.Entry entry = this.legacyKeyStoreRef.get().getEntry(alias, null);
                if (entry == null) {
                    EngineLog.logErrorWithTag(LEGACY_TAG, "getPrivateKey:  null == entry");
                    return null;
                } else if (entry instanceof KeyStore.PrivateKeyEntry) {
                    return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                } else {
                    return null;
                }
            } catch (Exception e) {
                EngineLog.logErrorWithTag("QuaririaKeyImplLegacy", "getPrivateKey: " + e.getMessage());
                logKeyException(e, false);
                return null;
            }
        } else {
            EngineLog.logErrorWithTag(LEGACY_TAG, "getPrivateKey:  !hasAlias(alias) || (mKeystore.get() == null)");
            return null;
        }
    }

    /**
     * Uses the base lookup, which reads the certificate inside a PrivateKeyEntry.
     */
    @Override
    public final PublicKey getPublicKeyByPrivateKey(String alias) {
        return super.getPublicKeyByPrivateKey(alias);
    }

    /**
     * The base verifyWithECDSA(String, ...) calls this. The verification key has to be stored as a
     * TrustedCertificateEntry, so an alias that holds only a private key entry yields null here
     * and verification returns false.
     */
    @Override
    public final PublicKey getPublicKeyByCert(String alias) {
        if (!hasAlias(alias) || this.legacyKeyStoreRef.get() == null) {
            EngineLog.logErrorWithTag(LEGACY_TAG, "getPublicKeyByCert:  !hasAlias(certAlias) || (mKeystore.get() == null)");
            return null;
        }
        try {
            KeyStore.Entry entry = this.legacyKeyStoreRef.get().getEntry(alias, null);
            if (entry == null) {
                EngineLog.logErrorWithTag("QuaririaKeyImplLegacy", "getPublicKeyByCert: null == entry ");
                return null;
            } else if (entry instanceof KeyStore.TrustedCertificateEntry) {
                return ((KeyStore.TrustedCertificateEntry) entry).getTrustedCertificate().getPublicKey();
            } else {
                return null;
            }
        } catch (Exception e) {
            EngineLog.logErrorWithTag("QuaririaKeyImplLegacy", "getPublicKeyByCert: " + e.getMessage());
            logKeyException(e, false);
            return null;
        }
    }

}
