/*
 * Operations that a key store backend offers: certificate and public key lookup by alias, signing,
 * verification by alias or by public key, and exception logging. AbstractKeyStoreBackend
 * implements it, and its subclasses fill in the lookups.
 */
package com.quariria.security.core.ta.key.keystore;

import java.security.PublicKey;
import java.security.cert.Certificate;

public interface KeyStoreAccessor {
    Certificate getCertificate(String alias);

    byte[] signWithECDSA(String alias, byte[] data);

    boolean verifyWithECDSA(PublicKey publicKey, byte[] data, byte[] signature);

    boolean verifyWithECDSA(String alias, byte[] data, byte[] signature);

    boolean hasAlias(String alias);

    PublicKey getPublicKeyByPrivateKey(String alias);

    void logKeyException(Exception exc, boolean flag);
}
