/*
 * Contract for a key provider: key pair creation, lookup and removal by alias, import of wrapped
 * or raw key material, signing, verification, hashing, ciphering, secret derivation from a private
 * and a public key, and EC public key encoding and decoding. Methods that touch stored keys take a
 * String alias. deriveSecretKey, storeWrappedKey, decodePublicKey, getKeyPair and removeKey
 * declare exceptions, and the others leave error reporting to the implementation.
 */
package com.quariria.security.core.ta.key;

import android.content.Context;

import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;

import javax.crypto.SecretKey;

public interface KeyBackend {

    KeyPair generateKeyPair();

    SecretKey deriveSecretKey(String alias, String input) throws Exception;

    /**
     * Only this method and storeWrappedKey need a Context.
     */
    KeyPair createKeyPair(Context context, String alias, byte[] data);

    void storeWrappedKey(Context context, byte[] wrappedKey, String alias, String name) throws Exception;

    ECPublicKey decodePublicKey(byte[] encoded, ECParameterSpec spec) throws Exception;

    byte[] signWithAlias(String alias, byte[] data);

    byte[] signData(byte[] input, byte[] key);

    Certificate getCertificate(String alias);

    byte[] getCertificateBytes(String alias);

    byte[] hashData(byte[] data);

    byte[] encodePublicKey(ECPublicKey publicKey);

    boolean hasAlias(String alias);

    byte[] cipherData(byte[] first, byte[] second, byte[] third, boolean flag);

    boolean hasKeyEntry(String alias);

    boolean isKeyAvailable(String alias);

    boolean verifyData(String alias, byte[] data, byte[] signature);

    boolean verifyWithPublicKey(PublicKey publicKey, byte[] data, byte[] signature);

    /**
     * Declares KeyStoreException, as removeKey does, so implementations can pass store errors
     * straight to the caller.
     */
    KeyPair getKeyPair(String alias) throws KeyStoreException;

    byte[] deriveSecret(PrivateKey privateKey, PublicKey publicKey);

    boolean importKey(String alias, byte[] data);

    void removeKey(String alias) throws KeyStoreException;

    int getKeyState(String alias);

    int getKeyVersion(String alias, byte[] data);
}
