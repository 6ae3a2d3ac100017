package com.quariria.key.crypto;

import android.content.Context;
import android.util.Base64;

import com.quariria.key.crypto.callback.InitCallback;
import com.quariria.key.model.cert.info.CertificateInfo;
import com.quariria.key.security.cert.bean.ValidityData;
import com.quariria.key.security.result.SecurityResult;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.util.encoders.Hex;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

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
    private final Map<String, byte[][]> keyInfo = new HashMap<>();
    private final Map<String, Map<Integer, byte[]>> certs = new HashMap<>();
    /** Each stored key's style, start and end time. */
    private final Map<String, long[]> validity = new HashMap<>();

    public static CryptoSession getInstance() {
        return instance;
    }

    public static String getTaVersion() {
        return TA_VERSION;
    }

    /** Makes the element's key pair for this user (kept while the user stays the same; another user's keys go); reports on the main thread. */
    public synchronized void installTa(Context context, String userId, final InitCallback callback) {
        try {
            if (keyPair == null || !userId.equals(this.userId)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"), new SecureRandom());
                keyPair = generator.generateKeyPair();
                this.userId = userId;
                keyIds.clear();
                keyInfo.clear();
                validity.clear();
                certs.clear();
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

    public static String getDeviceId() {
        return instance.getSecureElementId();
    }

    /** The code certificate names carry to match this element: its id. */
    public String getMatchCode() {
        return getSecureElementId();
    }

    /** Keeps a key for the vin with its style (2 owner, 4 shared) and validity (ms). */
    public synchronized void storeKey(String vin, String keyId, int style, long startTime, long endTime) {
        keyIds.put(vin, keyId);
        validity.put(vin, new long[]{style, startTime, endTime});
    }

    public synchronized void deleteKey(String vin) {
        keyIds.remove(vin);
        keyInfo.remove(vin);
        validity.remove(vin);
    }

    public synchronized boolean hasKeyInfo(String vin) {
        return validity.containsKey(vin);
    }

    public synchronized long getStartTime(String vin) {
        return hasKeyInfo(vin) ? validity.get(vin)[1] : 0;
    }

    public synchronized long getEndTime(String vin) {
        return hasKeyInfo(vin) ? validity.get(vin)[2] : 0;
    }

    public synchronized int getKeyStyle(String vin) {
        return hasKeyInfo(vin) ? (int) validity.get(vin)[0] : 0;
    }

    /** The certificate of the vin's key: a shared key's subject names DIGK.FRND; null without a stored validity. */
    public synchronized com.quariria.key.security.cert.bean.CertificateInfo getCertificateInfo(String vin) {
        if (!hasKeyInfo(vin)) {
            return null;
        }
        DateFormat format = new SimpleDateFormat("MMM dd HH:mm:ss yyyy z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        com.quariria.key.security.cert.bean.CertificateInfo info = new com.quariria.key.security.cert.bean.CertificateInfo();
        info.subject = getKeyStyle(vin) == 4 ? "CN=DIGK.FRND" : "CN=DIGK";
        info.validity = new ValidityData();
        info.validity.notBefore = format.format(new Date(getStartTime(vin)));
        info.validity.notAfter = format.format(new Date(getEndTime(vin)));
        return info;
    }

    public synchronized boolean hasStoredKey(String vin) {
        return keyIds.containsKey(vin) || keyInfo.containsKey(vin);
    }

    /** Keeps a loaded key's material (vehicle key info, encrypted key, derivation data) for the vin. */
    public synchronized SecurityResult saveKeyInfo(String vin, byte[] vckInfo, byte[] encKey, byte[] df) {
        if (vin == null || vckInfo == null || vckInfo.length == 0) {
            return new SecurityResult(3000, "无钥匙数据", null);
        }
        keyInfo.put(vin, new byte[][]{vckInfo, encKey, df});
        return new SecurityResult(0, "", null);
    }

    /**
     * A certificate request for the subject: the subject name, the element's public key and its signature over both
     * (this element has no PKCS#10 encoder).
     */
    public synchronized SecurityResult generateCsr(String keyId, int certType, CertificateInfo info) {
        if (keyPair == null) {
            return new SecurityResult(1010, "安全元件未安装", null);
        }
        String subject = certType + ":" + (info.certName != null ? info.certName : info.commonName) + ":"
                + Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
        return new SecurityResult(0, "", (subject + ":" + sign(subject.getBytes())).getBytes());
    }

    /** Keeps an issued certificate (type, DER) under the key id. */
    public synchronized SecurityResult installCert(String keyId, Map.Entry<Integer, byte[]> cert) {
        if (cert.getValue() == null || cert.getValue().length == 0) {
            return new SecurityResult(3003, "证书为空", null);
        }
        if (!certs.containsKey(keyId)) {
            certs.put(keyId, new HashMap<Integer, byte[]>());
        }
        certs.get(keyId).put(cert.getKey(), cert.getValue());
        return new SecurityResult(0, "", null);
    }

    public synchronized boolean hasCert(String keyId, int certType) {
        return certs.containsKey(keyId) && certs.get(keyId).containsKey(certType);
    }

    public synchronized String getKeyId(String vin) {
        String keyId = keyIds.get(vin);
        return keyId == null ? "" : keyId;
    }
}
