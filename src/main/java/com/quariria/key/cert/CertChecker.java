package com.quariria.key.cert;

import com.quariria.key.crypto.CryptoSession;

/** Which certificates the secure element already holds for a key: ROOT (1), VEHICLE-OEM (2), SE-ROOT (5). */
final class CertChecker {
    private CertChecker() {
    }

    static boolean hasRootAndOemCerts(String keyId) {
        return CryptoSession.getInstance().hasCert(keyId, 1) && CryptoSession.getInstance().hasCert(keyId, 2);
    }

    static boolean hasSeRootCert(String keyId) {
        return CryptoSession.getInstance().hasCert(keyId, 5);
    }
}
