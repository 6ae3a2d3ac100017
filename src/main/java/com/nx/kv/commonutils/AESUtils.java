package com.nx.kv.commonutils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the parameter part of a vehicle QR code.
 * The text is Base64 of AES/ECB/PKCS5Padding cipher bytes; the key is not part of the app: it comes from the
 * setting (Java system property) {@value #KEY_PROPERTY}, its UTF-8 bytes (16, 24 or 32 of them).
 */
public class AESUtils {

    public static final String KEY_PROPERTY = "isuzu.qr.aesKey";

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Returns the plain text, or null when no key is set or the text does not decrypt with it.
     */
    public static String decrypt(String cipherText) {
        String key = System.getProperty(KEY_PROPERTY);
        if (key == null || key.isEmpty() || cipherText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(cipherText.trim(), Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
