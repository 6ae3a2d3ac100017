/*
 * Adapts the KeyBackend interface onto the shared KeyStoreWrapper singleton: each method fetches
 * the wrapper, forwards its arguments unchanged and returns the wrapper's answer, so the adapter
 * holds no state of its own. Every instance works on the same wrapper. The one-argument
 * constructor hands its KeyStore to the wrapper's initKeyStore, while the no-argument one leaves
 * the wrapper as it is.
 */
package com.quariria.key.ble.mtu;

import android.content.Context;

import com.quariria.key.exception.QuaririaException;
import com.quariria.security.core.ta.key.KeyBackend;
import com.quariria.security.core.ta.key.keystore.KeyStoreWrapper;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;

import javax.crypto.SecretKey;

public class KeyStoreAdapter implements KeyBackend {

    /**
     * Not part of KeyBackend and has an empty body, so calling it touches neither the wrapper nor
     * any key.
     */
    public void onComplete(boolean success, QuaririaException exception) {
    }

    public KeyStoreAdapter() {}
    public KeyStoreAdapter(KeyStore keyStore) {
        // Affects the shared wrapper, not just this instance, because the store goes to the
        // singleton.
        KeyStoreWrapper.getInstance().initKeyStore(keyStore);
    }

    @Override
    public final boolean hasKeyEntry(String str) {
        return KeyStoreWrapper.getInstance().containsAlias(str);
    }

    @Override
    public final boolean containsKey(String str) {
        // Answers through the wrapper's verifyWrapKey, which is a separate call from the alias
        // lookups behind hasKeyEntry and hasAlias.
        return KeyStoreWrapper.getInstance().verifyWrapKey(str);
    }

    @Override
    public final SecretKey deriveSecretKey(String str, String str2) throws Exception {
        // A null password is passed as a null char array rather than an empty one. A missing alias
        // makes KeyStore.getKey return null, which passes through the cast, but an entry that is
        // not a SecretKey fails the cast with ClassCastException.
        return (SecretKey) KeyStoreWrapper.getInstance().getKeyStore().getKey(str, str2 == null ? null : str2.toCharArray());
    }

    @Override
    public final void storeWrappedKey(Context context, byte[] bArr, String str, String str2) throws Exception {
        KeyStoreWrapper.getInstance().importWrappedKey(context, bArr, str, str2);
    }

    @Override
    public final KeyPair getKeyPair(String str) throws KeyStoreException {
        return KeyStoreWrapper.getInstance().getWrappingKeyPair(str);
    }

    @Override
    public final boolean importKey(String str, byte[] bArr) {
        return KeyStoreWrapper.getInstance().importSecretKey(str, bArr);
    }

    @Override
    public final boolean hasAlias(String str) {
        KeyStoreWrapper wrapper = KeyStoreWrapper.getInstance();
        return wrapper.hasKey(str);
    }

    @Override
    public final KeyPair createKeyPair(Context context, String str, byte[] bArr) {
        return KeyStoreWrapper.getInstance().createWrapKeyPair(context, str, bArr);
    }

    @Override
    public final void removeKey(String str) throws KeyStoreException {
        KeyStoreWrapper.getInstance().deleteKey(str);
    }

    @Override
    public final int getKeyState(String str) {
        // Returns the int produced by the wrapper's genEcKeyPair for this alias, so calling this
        // may do more than read a stored state.
        return KeyStoreWrapper.getInstance().genEcKeyPair(str);
    }

    @Override
    public final byte[] getCertificateBytes(String str) {
        // The bytes come from the wrapper's getECPubKeyData for the alias.
        return KeyStoreWrapper.getInstance().getECPubKeyData(str);
    }

    @Override
    public final KeyPair generateKeyPair() {
        KeyStoreWrapper wrapper = KeyStoreWrapper.getInstance();
        return wrapper.genEphemeralECKeyPair();
    }

    @Override
    public final byte[] encodePublicKey(ECPublicKey eCPublicKey) {
        KeyStoreWrapper wrapper = KeyStoreWrapper.getInstance();
        return wrapper.encodeUncompressedPoint(eCPublicKey);
    }

    @Override
    public final byte[] signWithAlias(String str, byte[] bArr) {
        // Routed to the wrapper's encryptWithKey with the alias and input bytes.
        return KeyStoreWrapper.getInstance().encryptWithKey(str, bArr);
    }

    @Override
    public final boolean verifyData(String str, byte[] bArr, byte[] bArr2) {
        return KeyStoreWrapper.getInstance().verify(str, bArr, bArr2);
    }

    @Override
    public final boolean verifyWithPublicKey(PublicKey publicKey, byte[] bArr, byte[] bArr2) {
        return KeyStoreWrapper.getInstance().verifyWithPublicKey(publicKey, bArr, bArr2);
    }

    @Override
    public final byte[] deriveSecret(PrivateKey privateKey, PublicKey publicKey) {
        KeyStoreWrapper wrapper = KeyStoreWrapper.getInstance();
        return wrapper.ecdhSharedSecret(privateKey, publicKey);
    }

    @Override
    public final int getKeyVersion(String str, byte[] bArr) {
        // The int comes from the wrapper's loadCertificate, given the alias and the supplied
        // bytes.
        return KeyStoreWrapper.getInstance().loadCertificate(str, bArr);
    }

    @Override
    public final Certificate getCertificate(String str) {
        return KeyStoreWrapper.getInstance().getCertificate(str);
    }

    @Override
    public final byte[] hashData(byte[] bArr) {
        KeyStoreWrapper wrapper = KeyStoreWrapper.getInstance();
        return wrapper.sha256(bArr);
    }

    @Override
    public final byte[] cipherData(byte[] bArr, byte[] bArr2, byte[] bArr3, boolean z) {
        KeyStoreWrapper wrapper = KeyStoreWrapper.getInstance();
        // The three byte arrays and the direction flag go to aesCrypt in the same order they
        // arrive.
        return wrapper.aesCrypt(bArr, bArr2, bArr3, z);
    }

    @Override
    public final byte[] signData(byte[] bArr, byte[] bArr2) {
        KeyStoreWrapper wrapper = KeyStoreWrapper.getInstance();
        // Forwards both arrays in order to the wrapper's sha256Mac.
        return wrapper.sha256Mac(bArr, bArr2);
    }

    @Override
    public final ECPublicKey decodePublicKey(byte[] bArr, ECParameterSpec eCParameterSpec) throws Exception {
        KeyStoreWrapper wrapper = KeyStoreWrapper.getInstance();
        return wrapper.getECPublicKey(bArr, eCParameterSpec);
    }

}
