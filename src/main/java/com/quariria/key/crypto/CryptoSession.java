package com.quariria.key.crypto;

import android.content.Context;
import android.util.Base64;

import com.quariria.key.crypto.callback.InitCallback;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.util.encoders.Hex;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.HashMap;
import java.util.Map;

/**
 * The session with the phone's secure element. The native/TEE element is not to be had: this one holds an EC
 * P-256 key pair in memory (JCA), made when the trusted app is installed, and signs with it.
 */
public final class CryptoSession {
    private static final CryptoSession instance = new CryptoSession();
    private static final String TA_VERSION = "1.0.0-jca";

    private KeyPair keyPair;
    private String userId;
    private final Map<String, String> keyIds = new HashMap<>();

    public static CryptoSession getInstance() {
        return instance;
    }

    public static String getTaVersion() {
        return TA_VERSION;
    }

    /** Makes the element's key pair for this user (kept while the user stays the same); reports on the main thread. */
    public synchronized void installTa(Context context, String userId, final InitCallback callback) {
        try {
            if (keyPair == null || !userId.equals(this.userId)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"), new SecureRandom());
                keyPair = generator.generateKeyPair();
                this.userId = userId;
            }
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        } catch (final Exception e) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(1000);
                }
            });
        }
    }

    public synchronized boolean isDeviceInitialized(Context context) {
        return keyPair != null;
    }

    /** The element's id: the first 16 bytes of the SHA-256 of its public key, in hex. */
    public synchronized String getSecureElementId() {
        if (keyPair == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyPair.getPublic().getEncoded());
            byte[] id = new byte[16];
            System.arraycopy(digest, 0, id, 0, id.length);
            return Hex.toHexString(id);
        } catch (Exception e) {
            return "";
        }
    }

    private String requestData;

    /** Fresh data for the key server to check: user, time and a nonce. */
    public synchronized String getRequestData() {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        requestData = userId + ":" + System.currentTimeMillis() + ":" + Hex.toHexString(nonce);
        return requestData;
    }

    /** The element's signature (SHA256withECDSA, Base64) over the last request data. */
    public synchronized String getRequestSignature() {
        return keyPair == null || requestData == null ? "" : sign(requestData.getBytes());
    }

    public synchronized String sign(byte[] data) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(data);
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** The element's public key (X.509, Base64), which stands for its certificate. */
    public synchronized String getCertificate() {
        return keyPair == null ? "" : Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public synchronized String getPrivateKey() {
        return keyPair == null ? "" : Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP);
    }

    public String getDeviceId() {
        return getSecureElementId();
    }

    public synchronized void storeKey(String vin, String keyId) {
        keyIds.put(vin, keyId);
    }

    public synchronized void deleteKey(String vin) {
        keyIds.remove(vin);
    }

    public synchronized boolean hasStoredKey(String vin) {
        return keyIds.containsKey(vin);
    }

    public synchronized String getKeyId(String vin) {
        String keyId = keyIds.get(vin);
        return keyId == null ? "" : keyId;
    }
}
