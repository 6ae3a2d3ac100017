/*
 * Implements KeyBackend by forwarding every alias-based call (lookup, import, delete, key pairs,
 * certificates, signing) to the BksKeyManager held in cryptoHelper, and every call that takes keys
 * or bytes directly to BksKeyManager's static methods. The instance itself keeps no state besides
 * that helper, and the static-backed methods never touch it. Three static methods choose numeric
 * protocol settings from the OEM that OemManager reports, returning -1 for any OEM without a case.
 */
package com.quariria.key.business.keystore;

import android.content.Context;

import com.quariria.key.oem.OemManager;
import com.quariria.security.core.ta.key.KeyBackend;
import com.quariria.security.keystore.bks.BksKeyManager;

import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;

import javax.crypto.SecretKey;

/**
 * The type Key store manager.
 *
 */
public final class KeyStoreManager implements KeyBackend {
    /**
     * Receives every alias-based call below; a null value would make each of those calls throw
     * NullPointerException.
     */
    private BksKeyManager cryptoHelper;

    /**
     * The first two listed OEMs give 3 and the third gives 4. Any other OEM matches no case,
     * leaves the switch and gets -1.
     */
    public static int getAlgorithmVersion() {
        switch (OemManager.getOem()) {
            case FAW:
            case GAC:
                return 3;
            case GAC_AFTER:
                return 4;

        }
        return -1;
    }

    /**
     * All three listed OEMs share the value 5; any other OEM yields -1, so callers must treat a
     * negative result as unsupported.
     */
    public static int getSignLength() {
        switch (OemManager.getOem()) {
            case GAC_AFTER:
            case FAW:
            case GAC:
                return 5;
        }
        return -1;
    }

    /**
     * Same OEM grouping as getSignLength, but the shared value is 4; any other OEM yields -1.
     */
    public static int getSeedLength() {
        switch (OemManager.getOem()) {
            case GAC_AFTER:
            case FAW:
            case GAC:
                return 4;
        }
        return -1;
    }

    @Override
    public boolean containsKey(String alias) {
        // Answers true for any alias, null included, without consulting cryptoHelper, unlike
        // hasKeyEntry and hasAlias.
        return true;
    }

    @Override
    public boolean hasKeyEntry(String alias) {
        // Uses hasAlias2 on the helper, a different query from hasAlias below, which calls
        // hasAesKey instead.
        return cryptoHelper.hasAlias2(alias);
    }

    @Override
    public SecretKey deriveSecretKey(String alias, String destroySecretKey)
            throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException {
        return cryptoHelper.getAesKey(alias, destroySecretKey);
    }

    @Override
    public void storeWrappedKey(Context context, byte[] derivedSecret, String destroySecretKey,
                                String aesKeyAlgorithm) throws Exception {
        // The context argument is not used; the other three values are passed through unchanged.
        cryptoHelper.importWrappedKey(derivedSecret, destroySecretKey, aesKeyAlgorithm);
    }

    @Override
    public KeyPair getKeyPair(String alias) throws KeyStoreException {
        return cryptoHelper.getWrappingKeyPair(alias);
    }

    /**
     * 导入key.
     * alias 别名
     */
    @Override
    public boolean importKey(String alias, byte[] keyData) {
        return cryptoHelper.importAesKey(alias, keyData);
    }

    @Override
    public boolean hasAlias(final String alias) {
        return cryptoHelper.hasAesKey(alias);
    }

    /**
     * 创建密钥对.
     * keyData 未使用
     */
    @Override
    public KeyPair createKeyPair(Context context, final String alias, byte[] keyData) {
        // The context argument is ignored as well; only alias reaches createWrapKeyPair.
        return cryptoHelper.createWrapKeyPair(alias);
    }

    @Override
    public void removeKey(String alias) throws KeyStoreException {
        cryptoHelper.deleteKey(alias);
    }

    @Override
    public int getKeyState(final String alias) {
        // The key state is whatever int generateEcKeyPair returns for this alias, passed back
        // unchanged.
        return cryptoHelper.generateEcKeyPair(alias);
    }

    @Override
    public byte[] getCertificateBytes(String alias) {
        // Returns the bytes from getEcPublicKeyData, not an encoded certificate object.
        return cryptoHelper.getEcPublicKeyData(alias);
    }

    @Override
    public Certificate getCertificate(String alias) {
        return cryptoHelper.getCertificate2(alias);
    }


    /**
     * Generate ephemeral key pair key pair.
     */
    @Override
    public KeyPair generateKeyPair() {
        return BksKeyManager.generateEphemeralEcKeyPair();
    }

    /**
     * Encode public key byte [ ].
     */
    @Override
    public byte[] encodePublicKey(ECPublicKey key) {
        return BksKeyManager.convertToUncompressedPoint(key);
    }

    /**
     * Sign ecc byte [ ].
     */
    @Override
    public byte[] signWithAlias(String destroySecretKey, byte[] decode) {
        return cryptoHelper.signWithEcdsa(destroySecretKey, decode);
    }

    /**
     * Verify ecc boolean.
     */
    @Override
    public boolean verifyData(String destroySecretKey, byte[] decode, byte[] decode1) {
        return cryptoHelper.verifyWithEcdsa(destroySecretKey, decode, decode1);
    }

    /**
     * Verify ecc boolean.
     */
    @Override
    public boolean verifyWithPublicKey(PublicKey keyPair, byte[] decode, byte[] decode1) {
        return BksKeyManager.verifySha256Ecdsa(keyPair, decode, decode1);
    }

    /**
     * Derive shared secret byte [ ].
     */
    @Override
    public byte[] deriveSecret(PrivateKey privateKey, PublicKey publicKey) {
        return BksKeyManager.ecdhSecret(privateKey, publicKey);
    }

    @Override
    public int getKeyVersion(String destroySecretKey, byte[] certPayload) {
        // The version number is the int returned by loadCertificate for the given payload.
        return cryptoHelper.loadCertificate(destroySecretKey, certPayload);
    }

    @Override
    public byte[] hashData(byte[] decode) {
        return BksKeyManager.sha256(decode);
    }

    @Override
    public byte[] cipherData(byte[] destroySecretKey, byte[] secretKeyValue, byte[] source,
                             boolean to) {
        // The boolean to is passed unchanged, so its meaning is set entirely by doCipher.
        return BksKeyManager.doCipher(destroySecretKey, secretKeyValue, source, to);
    }

    @Override
    public byte[] signData(byte[] decode, byte[] secretKey) {
        return BksKeyManager.hmacSha256(decode, secretKey);
    }

    @Override
    public ECPublicKey decodePublicKey(byte[] point, ECParameterSpec nistP256) throws Exception {
        return BksKeyManager.decodeEcPublicKey(point, nistP256);
    }


}
