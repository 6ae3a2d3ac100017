/*
 * Holds asymmetric, AES and certificate entries in a KeyStore saved to a file, and adds stateless
 * helpers for EC point encoding, ECDSA, ECDH, SHA-256, HMAC-SHA256 and a padded block transform.
 * Each method that writes an entry then calls saveKeyStore, which rewrites the whole store to the
 * file from getKeyStoreFile under one fixed store password. Key pairs get a one-certificate
 * self-signed chain, so public keys are later read back from the stored certificate. Some
 * algorithm and class names are rebuilt at run time by decryptString and decodeString from the
 * static keyTable and encodedTable, which the static initializer fills before any call.
 */
package com.quariria.security.keystore.bks;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.WrappedKeyEntry;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lorrivel.BlockCipher;
import com.quariria.security.log.EngineLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Instance methods work on keyStore and keyStorePath, so both must be set before any method that
 * reads or saves the store. The static helpers need neither field.
 */
public final class BksKeyManager {
    
    private static final String TAG = "BKSKeyStore";
    
    /**
     * Public constant passed to decodeString in doCipher as the start argument, as DECODE_SEED +
     * 1.
     */
    public static final int DECODE_SEED = 34;
    
    /**
     * Eighteen round subkeys for decryptString. Each call clones the array, so the changes made by
     * BlockCipher.transformKeys never reach the shared table.
     */
    private static int[] keyTable;
    
    /**
     * Byte table read by decodeString. Its entries also serve as the seed, length and start
     * arguments of the doCipher calls that decode names.
     */
    private static byte[] encodedTable;
    
    /**
     * File path the store is written to. Its parent directories are created on demand by
     * getKeyStoreFile.
     */
    private String keyStorePath;
    /**
     * Backing store shared by every instance method. Reads come from memory, and only saveKeyStore
     * writes it out.
     */
    private KeyStore keyStore;
    
    static {
        // initKeyTable runs before encodedTable is assigned, and both are set before any static
        // method can run.
        initKeyTable();
        encodedTable = new byte[] {
                96, 31, 1, 45, -7, 3, -13, 7, -23, 19, -25, 72, -55, -17, -9, 7, -6, 3, 63, -71, 1, 9, 0,
                51, -29, -47, 36, -19, -19, 15, -14, 6, -17, 13, -15, 29, -31, 9, 0, 0, -17, 41, -39, -7, -3, 17, -15,
                9, -4, 7, -23, 19, -25, 72, -55, -17, -9, 7, -6, 3, 63, -23, -40, -9, 6, 1, -15, -13, 39, -37, -7, 11,
                -13
        };
    }
    
    /**
     * Returns the File for keyStorePath and creates any missing parent directories first, so that
     * FileOutputStream in saveKeyStore can open it. A failed mkdirs is only logged, and then
     * saving fails inside saveKeyStore, which logs it as well.
     */
    private File getKeyStoreFile() {
        final File file = new File(this.keyStorePath);
        // mkdirs creates every missing directory level above the keystore file.
        if ((file.getParentFile() != null)) {
            if ((!file.getParentFile().exists())) {
                final boolean result = file.getParentFile().mkdirs();
                EngineLog.logInfo(TAG, "create keystore file result: ".concat(String.valueOf(result)));
            }
        }
        return file;
    }
    
    /**
     * Any KeyStoreException, such as a store that was never loaded, is printed and reported as
     * false. Callers then treat the alias as absent.
     */
    public final boolean hasAlias(String alias) {
        try {
            return keyStore.containsAlias(alias);
        } catch (KeyStoreException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * A null password is passed on as a null char array, as hasAesKey does. The cast throws
     * ClassCastException when the alias holds a private key, and a missing alias yields null.
     */
    public final SecretKey getAesKey(String alias, String password) throws UnrecoverableKeyException, KeyStoreException,
            NoSuchAlgorithmException {
        char[] passwordChars = null;
        if (password != null) {
            passwordChars = password.toCharArray();
        }
        return (SecretKey) keyStore.getKey(alias, passwordChars);
    }
    
    /**
     * Returns the certificate of a trusted-certificate entry or the first certificate of a
     * private-key entry. An error is logged and gives null.
     */
    public final Certificate getCertificate(String alias) {
        try {
            return keyStore.getCertificate(alias);
        } catch (Exception e) {
            EngineLog.logInfo(TAG, "get certificate exception: ".concat(String.valueOf(Log.getStackTraceString(e))));
            return null;
        }
    }
    
    /**
     * Reads the key with no password. A missing alias or a certificate-only alias yields null, as
     * does any exception, which is logged.
     */
    private PrivateKey getPrivateKey(String alias) {
        try {
            return (PrivateKey) keyStore.getKey(alias, null);
        } catch (Exception e) {
            EngineLog.logInfo(TAG, "get private key exception: ".concat(String.valueOf(Log.getStackTraceString(e))));
            return null;
        }
    }
    
    private PublicKey getPublicKeyByPrivateKey(String alias) {
        try {
            if ((!keyStore.containsAlias(alias))) {
                return null;
            }
            // Removing and re-adding puts the BouncyCastle provider at the end of the provider
            // list with a fresh instance. Adding without removing would be ignored when it is
            // already installed.
            Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
            Security.addProvider(new BouncyCastleProvider());
            final KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            // The private key is read and dropped. The returned public key comes from the entry's
            // certificate, whose key matches it because createRsaPrivateKeyEntry and
            // createEcPrivateKeyEntry build that certificate from the pair.
            privateKeyEntry.getPrivateKey();
            return privateKeyEntry.getCertificate().getPublicKey();
        } catch (Exception e) {
            EngineLog.logInfo(TAG, "getPublicKeyByPrivateKey exception: ".concat(String.valueOf(Log.getStackTraceString(e))));
            return null;
        }
    }
    
    /**
     * Works for private-key entries and trusted-certificate entries alike, since only the
     * certificate is read. It returns null when the alias is missing, has no certificate, or the
     * read throws.
     */
    private PublicKey getPublicKeyByCert(String certAlias) {
        if ((!this.hasAlias(certAlias))) {
            EngineLog.logErrorWithTag("QuaririaKeyImpl", "getPublicKeyByCert:  !hasAlias(certAlias) || (mKeystore.get() == null)");
            return null;
        }
        try {
            final Certificate certificate = keyStore.getCertificate(certAlias);
            if ((certificate != null)) {
                return certificate.getPublicKey();
            }
            EngineLog.logErrorWithTag(TAG, "getPublicKeyByCert return null");
            return null;
        } catch (Exception e) {
            EngineLog.logInfo(TAG, "getPublicKeyByPrivateKey exception: ".concat(String.valueOf(Log.getStackTraceString(e))));
            return null;
        }
    }
    
    /**
     * Idempotent per alias: an existing alias returns its stored pair without checking its
     * algorithm. Otherwise a new RSA pair is generated, stored with a self-signed chain and saved.
     * Any failure, including an existing entry that is not a private-key entry, returns null.
     */
    public final KeyPair createWrapKeyPair(String alias) {
        try {
            if ((this.hasAlias(alias))) {
                return this.getWrappingKeyPair(alias);
            }
            // No initialize call is made, so the key size is the BouncyCastle provider's default
            // for RSA.
            final KeyPair keyPair = KeyPairGenerator.getInstance("RSA", BouncyCastleProvider.PROVIDER_NAME).generateKeyPair();
            final PublicKey aPublic = keyPair.getPublic();
            EngineLog.logDebug(TAG, "public key is ".concat(String.valueOf(Base64.encodeToString(aPublic.getEncoded(), 0))));
            EngineLog.logDebug(TAG, "createWrapKeyPair >> PrivateKey:" + keyPair.getPrivate().getAlgorithm() + ", PublicKey:" + keyPair.getPublic().toString());
            final KeyStore.PrivateKeyEntry rsaPrivateKeyEntry = createRsaPrivateKeyEntry(keyPair.getPrivate(), keyPair.getPublic());
            // If createRsaPrivateKeyEntry failed and returned null, setEntry throws
            // NullPointerException for the null entry. The catch below then returns null and
            // nothing is saved.
            keyStore.setEntry(alias, rsaPrivateKeyEntry, null);
            this.saveKeyStore();
            return keyPair;
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "createWrapKeyPair Exception: ".concat(String.valueOf(Log.getStackTraceString(e))));
            return null;
        }
    }
    
    /**
     * Wraps an RSA key in a KeyStore entry, since a private-key entry needs a certificate chain.
     * The certificate is self-signed, so its issuer and subject are the same fixed name. Any
     * failure is logged and returns null.
     */
    private static KeyStore.PrivateKeyEntry createRsaPrivateKeyEntry(PrivateKey privateKey, PublicKey publicKey) {
        try {
            final X500NameBuilder x500NameBuilder = new X500NameBuilder();
            x500NameBuilder.addRDN(BCStyle.C, "CN");
            x500NameBuilder.addRDN(BCStyle.CN, "www.vendor.example");
            x500NameBuilder.addRDN(BCStyle.O, "vendor");
            final X500Name x500Name = x500NameBuilder.build();
            final SubjectPublicKeyInfo instance;
            final ASN1InputStream asn1InputStream = new ASN1InputStream(publicKey.getEncoded());
            try {
                instance = SubjectPublicKeyInfo.getInstance(asn1InputStream.readObject());
            } finally {
                asn1InputStream.close();
            }
            // The serial is a random 32-bit probable prime. Both validity dates are taken at
            // creation, which gives a zero-length validity window. The certificate is signed with
            // SHA256withRSA under the pair's own private key.
            final X509CertificateHolder build = new X509v3CertificateBuilder(x500Name, BigInteger.probablePrime(32, new Random()), new Date(), new Date(), x500Name, instance).build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BouncyCastleProvider.PROVIDER_NAME).build(privateKey));
            final Certificate certificate = new JcaX509CertificateConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME).getCertificate(build);
            // Checks that the new self-signature verifies under the embedded public key. A
            // mismatched key pair throws here, so no entry is returned.
            certificate.verify(certificate.getPublicKey());
            final Certificate[] chain = {certificate};
            return new KeyStore.PrivateKeyEntry(privateKey, chain);
        } catch (Exception e) {
            EngineLog.logInfo(TAG, "getRSAPrivateKeyEntry exception: ".concat(String.valueOf(Log.getStackTraceString(e))));
            return null;
        }
    }
    
    /**
     * Same construction as createRsaPrivateKeyEntry, with a shorter subject name and an ECDSA
     * signature, so the private key must be an EC key.
     */
    private static KeyStore.PrivateKeyEntry createEcPrivateKeyEntry(PrivateKey privateKey, PublicKey publicKey) {
        try {
            final X500NameBuilder x500NameBuilder = new X500NameBuilder();
            x500NameBuilder.addRDN(BCStyle.CN, "M");
            x500NameBuilder.addRDN(BCStyle.O, "vendor");
            final X500Name x500Name = x500NameBuilder.build();
            final SubjectPublicKeyInfo instance;
            final ASN1InputStream asn1InputStream = new ASN1InputStream(publicKey.getEncoded());
            try {
                instance = SubjectPublicKeyInfo.getInstance(asn1InputStream.readObject());
            } finally {
                asn1InputStream.close();
            }
            // The algorithm name differs in case from the RSA form. Provider lookup of algorithm
            // names ignores case, so it resolves to SHA-256 with ECDSA in BouncyCastle.
            final X509CertificateHolder build = new X509v3CertificateBuilder(x500Name, BigInteger.probablePrime(32, new Random()), new Date(), new Date(), x500Name, instance).build(new JcaContentSignerBuilder("Sha256WithECDSA").setProvider(BouncyCastleProvider.PROVIDER_NAME).build(privateKey));
            final Certificate certificate = new JcaX509CertificateConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME).getCertificate(build);
            certificate.verify(certificate.getPublicKey());
            final Certificate[] chain = {certificate};
            return new KeyStore.PrivateKeyEntry(privateKey, chain);
        } catch (Exception e) {
            EngineLog.logInfo(TAG, "getECPrivateKeyEntry exception: ".concat(String.valueOf(Log.getStackTraceString(e))));
            return null;
        }
    }
    
    /**
     * Rewrites the whole store each time, so every entry change in memory is persisted together.
     * Any exception is only logged, so callers such as importAesKey and loadCertificate still
     * report success when the write fails.
     */
    private void saveKeyStore() {
        final File keyStoreFile = this.getKeyStoreFile();
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(keyStoreFile);
            try {
                // The store is protected with a fixed literal password. Loading the file again
                // needs the same password.
                keyStore.store(fileOutputStream, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
    
    /**
     * Rebuilds a KeyPair from a private-key entry, taking the public half from its certificate.
     * Every failure, including a missing alias or a secret-key entry, is logged and rethrown as a
     * KeyStoreException that keeps only the message.
     */
    public final KeyPair getWrappingKeyPair(String alias) throws KeyStoreException {
        try {
            final KeyStore.Entry entry = keyStore.getEntry(alias, null);
            if ((entry instanceof KeyStore.PrivateKeyEntry)) {
                final KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
                return new KeyPair(privateKeyEntry.getCertificate().getPublicKey(), privateKeyEntry.getPrivateKey());
            }
            // This throw is caught by the catch below and rethrown there as a new
            // KeyStoreException with the same message.
            throw new KeyStoreException("Not an instance of a PrivateKeyEntry");
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "getWrappingKeyPair:  Exception ".concat(String.valueOf(Log.getStackTraceString(e))));
            throw new KeyStoreException(e.getMessage());
        }
    }
    
    @TargetApi(28)
    public final void importWrappedKey(byte[] bytes, String aesKeyAlias, String rsaKeyAlias) throws Exception {
        // WrappedKeyEntry exists only from API 28. On older versions the call is logged and
        // returns without writing anything.
        if ((Build.VERSION.SDK_INT >= 28)) {
            final Object[] decoded = new Object[1];
            decryptString(new int[] {-244842802, -1993566426, -346760855, 1641040700}, 7 - TextUtils.getOffsetAfter("", 0), decoded);
            // The entry names aesKeyAlias as the wrapping key, and unwrapping uses RSA OAEP in ECB
            // mode. Its digest list is SHA-1 plus the name that decryptString decoded. The entry
            // is stored under rsaKeyAlias, and saveKeyStore is not called, so it stays in memory
            // only.
            final WrappedKeyEntry wrappedKeyEntry = new WrappedKeyEntry(bytes, aesKeyAlias, "RSA/ECB/OAEPPadding", new KeyGenParameterSpec.Builder(aesKeyAlias, KeyProperties.PURPOSE_WRAP_KEY).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP).setBlockModes(KeyProperties.BLOCK_MODE_ECB).setDigests(new String[] {"SHA-1", ((String) decoded[0]).intern()}).build());
            keyStore.setEntry(rsaKeyAlias, wrappedKeyEntry, null);
            return;
        }
        EngineLog.logErrorWithTag(TAG, "importWrappedKey:   Build.VERSION.SDK_INT < Build.VERSION_CODES.P");
    }
    
    public final boolean importAesKey(String alias, byte[] aesKeyData) {
        try {
            // The key entry is only written from API 23 on; the store is saved either way.
            if ((Build.VERSION.SDK_INT >= 23)) {
                // The raw bytes become the key as given. SecretKeySpec throws for a null or empty
                // array, which the catch turns into false.
                final SecretKey secretKey = new SecretKeySpec(aesKeyData, "AES");
                final KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(secretKey);
                keyStore.setEntry(alias, secretKeyEntry, null);
            }
            this.saveKeyStore();
            return true;
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "import key failed Exception: ".concat(String.valueOf(Log.getStackTraceString(e))));
            return false;
        }
    }
    
    /**
     * True only when the alias holds a secret key readable with no password. A missing alias gives
     * null, so false, and a non-secret entry throws and also gives false.
     */
    public final boolean hasAesKey(String alias) {
        try {
            return this.getAesKey(alias, null) != null;
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "query has aes key exception: ".concat(String.valueOf(Log.getStackTraceString(e))));
            return false;
        }
    }
    
    /**
     * Removes the entry and persists at once. KeyStore.deleteEntry throws KeyStoreException if the
     * entry cannot be removed, and then the store is not saved.
     */
    public final void deleteKey(String alias) throws KeyStoreException {
        keyStore.deleteEntry(alias);
        this.saveKeyStore();
    }
    
    /**
     * Returns 0 both when a new P-256 pair was generated and stored and when the alias already
     * existed. In the second case the existing entry is kept whatever it holds. It returns -1 on
     * any failure.
     */
    public final int generateEcKeyPair(String alias) {
        try {
            if ((this.hasAlias(alias))) {
                EngineLog.logInfo(TAG, "now has alias, do not use generate");
                return 0;
            }
            // Re-registers BouncyCastle as getPublicKeyByPrivateKey does, so the getInstance call
            // below can find it by name.
            Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
            Security.addProvider(new BouncyCastleProvider());
            final KeyPairGenerator instance = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, BouncyCastleProvider.PROVIDER_NAME);
            instance.initialize(new ECGenParameterSpec("secp256r1"));
            final KeyPair keyPair = instance.generateKeyPair();
            final KeyStore.PrivateKeyEntry ecPrivateKeyEntry = createEcPrivateKeyEntry(keyPair.getPrivate(), keyPair.getPublic());
            keyStore.setEntry(alias, ecPrivateKeyEntry, null);
            this.saveKeyStore();
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "genECKeyPair Exception:  ".concat(String.valueOf(Log.getStackTraceString(e))));
            return -1;
        }
        return 0;
    }
    
    /**
     * Returns the stored EC public key as an uncompressed point, 65 bytes for a P-256 key. A
     * missing alias or a failed lookup gives null. A non-EC key fails the cast, and the catch
     * returns null.
     */
    public final byte[] getEcPublicKeyData(String alias) {
        try {
            final PublicKey aPublic = this.getPublicKeyByPrivateKey(alias);
            if ((null != aPublic)) {
                return convertToUncompressedPoint((ECPublicKey) aPublic);
            }
            EngineLog.logErrorWithTag(TAG, "getECPubKeyData:  null == publicKey");
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "getECPubKeyData Exception\uff1a".concat(String.valueOf(Log.getStackTraceString(e))));
            return null;
        }
        return null;
    }
    
    /**
     * Makes a P-256 pair from the AndroidOpenSSL provider and does not store it, so it lasts only
     * as long as the caller keeps it. It returns null if the provider or curve is unavailable.
     */
    public static KeyPair generateEphemeralEcKeyPair() {
        try {
            final KeyPairGenerator instance = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidOpenSSL");
            instance.initialize(new ECGenParameterSpec("secp256r1"));
            return instance.generateKeyPair();
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "genEphemeralECKeyPair Exception: ".concat(String.valueOf(Log.getStackTraceString(e))));
            return null;
        }
    }
    
    /**
     * Returns the 32-byte SHA-256 digest. A null data array throws inside digest, and the catch
     * turns that into null.
     */
    public static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA256").digest(data);
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "sha256 Exception\uff1a ".concat(String.valueOf(Log.getStackTraceString(e))));
            return null;
        }
    }
    
    /**
     * Parses an uncompressed point, 0x04 followed by X and Y, each as wide as the curve order in
     * bytes. For P-256 the order has 256 bits, so the size is 32 and the input must be 65 bytes.
     * An empty array throws ArrayIndexOutOfBoundsException before any check.
     */
    public static ECPublicKey decodeEcPublicKey(byte[] point, ECParameterSpec ecParameterSpec) throws Exception {
        if ((point[0] != 4)) {
            EngineLog.logErrorWithTag(TAG, "getECPublicKey: Invalid uncompressedPoint encoding, no uncompressed point indicator");
            throw new IllegalArgumentException("Invalid uncompressedPoint encoding, no uncompressed point indicator");
        }
        // Rounds the bit length up to whole bytes. For example 256 bits gives (256 + 7) / 8 = 32,
        // and 521 bits gives 66.
        final int keyOrderSizeBytes = (ecParameterSpec.getOrder().bitLength() + 8 - 1) / 8;
        if ((point.length != (2 * keyOrderSizeBytes + 1))) {
            EngineLog.logErrorWithTag(TAG, "getECPublicKey: Invalid uncompressedPoint encoding, not the correct size");
            throw new IllegalArgumentException("Invalid uncompressedPoint encoding, not the correct size");
        }
        final int n2;
        // n and n2 both hold size + 1, the index where Y starts. For P-256, X is bytes 1 to 32 and
        // Y is bytes 33 to 64, both read as unsigned because of the signum 1.
        final int n = n2 = keyOrderSizeBytes + 1;
        final BigInteger x = new BigInteger(1, Arrays.copyOfRange(point, 1, n2));
        final BigInteger y = new BigInteger(1, Arrays.copyOfRange(point, n, n + keyOrderSizeBytes));
        final ECPoint w = new ECPoint(x, y);
        final ECPublicKeySpec keySpec = new ECPublicKeySpec(w, ecParameterSpec);
        return (ECPublicKey) KeyFactory.getInstance(KeyProperties.KEY_ALGORITHM_EC).generatePublic(keySpec);
    }
    
    /**
     * Inverse of decodeEcPublicKey: it writes 0x04 followed by X and Y, each left-padded with
     * zeros to the order size. A coordinate that does not fit throws IllegalStateException.
     */
    public static byte[] convertToUncompressedPoint(ECPublicKey publicKey) {
        final int keyOrderSizeBytes = (publicKey.getParams().getOrder().bitLength() + 8 - 1) / 8;
        final byte[] uncompressedPoint = new byte[2 * keyOrderSizeBytes + 1];
        uncompressedPoint[0] = 4;
        // toByteArray is two's complement, so a value with its top bit set gains a leading zero
        // byte, and small values are shorter. For example, with size 32 a 31-byte X is copied at
        // offset 32 + 1 - 31 = 2, after a zero byte.
        final byte[] secondHalf = publicKey.getW().getAffineX().toByteArray();
        if ((secondHalf.length <= keyOrderSizeBytes)) {
            System.arraycopy(secondHalf, 0, uncompressedPoint, keyOrderSizeBytes + 1 - secondHalf.length, secondHalf.length);
        } else if (secondHalf.length == keyOrderSizeBytes + 1 && secondHalf[0] == 0) {
            System.arraycopy(secondHalf, 1, uncompressedPoint, 1, keyOrderSizeBytes);
        } else {
            EngineLog.logErrorWithTag(TAG, "convertToUncompressedPoint: x value is too large");
            throw new IllegalStateException("x value is too large");
        }
        final int n = keyOrderSizeBytes + 1;
        final byte[] byteArray = publicKey.getW().getAffineY().toByteArray();
        // Y follows the same three cases as X, but it returns early when it drops a leading sign
        // byte.
        if ((byteArray.length > keyOrderSizeBytes)) {
            if ((byteArray.length == n)) {
                if ((byteArray[0] == 0)) {
                    System.arraycopy(byteArray, 1, uncompressedPoint, n, keyOrderSizeBytes);
                    return uncompressedPoint;
                }
            }
            EngineLog.logErrorWithTag(TAG, "convertToUncompressedPoint: y value is too large");
            throw new IllegalStateException("y value is too large");
        }
        // Right-aligns Y so it ends at the last byte. For example a 30-byte Y with size 32 starts
        // at 33 + 32 - 30 = 35.
        System.arraycopy(byteArray, 0, uncompressedPoint, n + keyOrderSizeBytes - byteArray.length, byteArray.length);
        return uncompressedPoint;
    }
    
    /**
     * Signs with the private key stored under the alias. A missing alias returns null without
     * signing. A certificate-only alias gives a null key, so signSha256Ecdsa fails and returns
     * null.
     */
    public final byte[] signWithEcdsa(String privateKeyAlias, byte[] dataToBeSigned) {
        if ((this.hasAlias(privateKeyAlias))) {
            try {
                return signSha256Ecdsa(this.getPrivateKey(privateKeyAlias), dataToBeSigned);
            } catch (Exception e) {
                EngineLog.logErrorWithTag(TAG, "signWithECDSA: ".concat(String.valueOf(Log.getStackTraceString(e))));
                return null;
            }
        }
        EngineLog.logErrorWithTag(TAG, "signWithECDSA: !hasAlias(privateKeyAlias) || (mKeystore.get() == null)");
        return null;
    }
    
    /**
     * Hashes the data with SHA-256 inside the Signature object, so callers pass the message, not
     * its digest. The result is the provider's encoded ECDSA signature, and any failure is logged
     * and gives null.
     */
    private static byte[] signSha256Ecdsa(PrivateKey privateKey, byte[] data) {
        try {
            final Signature signature = Signature.getInstance("SHA256WithECDSA");
            signature.initSign(privateKey);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "signWithECDSA: ".concat(String.valueOf(Log.getStackTraceString(e))));
            return null;
        }
    }
    
    /**
     * Verifies against the public key of the alias's certificate, so it works for imported
     * certificates and for stored EC pairs. A missing alias, a non-EC key or any error returns
     * false.
     */
    public final boolean verifyWithEcdsa(String certAlias, byte[] data, byte[] signature) {
        if ((!this.hasAlias(certAlias))) {
            EngineLog.logErrorWithTag(TAG, "verifyWithECDSA:  !hasAlias(certAlias) || (mKeystore.get() == null) ");
            return false;
        }
        try {
            // getPublicKeyByCert checks the alias again and can return null. A null key makes
            // initVerify throw inside verifySha256Ecdsa, which returns false.
            final ECPublicKey publicKeyByCert = (ECPublicKey) this.getPublicKeyByCert(certAlias);
            return verifySha256Ecdsa(publicKeyByCert, data, signature);
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "verifyWithECDSA: ".concat(String.valueOf(Log.getStackTraceString(e))));
            return false;
        }
    }
    
    /**
     * Despite its name, digest is hashed again with SHA-256 before verification, the mirror of
     * signSha256Ecdsa. A malformed signature is treated as failure, and the catch returns false.
     */
    public static boolean verifySha256Ecdsa(PublicKey publicKey, byte[] digest, byte[] signature) {
        try {
            final Signature signature2 = Signature.getInstance("SHA256WithECDSA");
            signature2.initVerify(publicKey);
            signature2.update(digest);
            return signature2.verify(signature);
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "verifyWithECDSA: ".concat(String.valueOf(Log.getStackTraceString(e))));
            return false;
        }
    }
    
    /**
     * Returns the raw ECDH shared secret, the X coordinate of the shared point, which is 32 bytes
     * on P-256. Both keys must be on the same curve, and a mismatch throws and gives null. No key
     * derivation is applied.
     */
    public static byte[] ecdh(PrivateKey ecPrivateKey, PublicKey otherPublicKey) {
        try {
            final KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
            keyAgreement.init(ecPrivateKey);
            keyAgreement.doPhase(otherPublicKey, true);
            return keyAgreement.generateSecret();
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "ecdh: Exception--->".concat(String.valueOf(Log.getStackTraceString(e))));
            return null;
        }
    }
    
    public final int loadCertificate(String certAlias, byte[] certData) {
        try {
            // CertificateFactory accepts DER or PEM input. Malformed data throws, and the catch
            // returns -1 with nothing stored.
            final Certificate generateCertificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certData));
            // Overwrites an existing trusted-certificate entry. If the alias holds a key entry,
            // setCertificateEntry throws KeyStoreException, and the result is -1.
            keyStore.setCertificateEntry(certAlias, generateCertificate);
            this.saveKeyStore();
        } catch (Exception e) {
            e.printStackTrace();
            EngineLog.logErrorWithTag(TAG, "loadCertificate:  Exception-->".concat(String.valueOf(Log.getStackTraceString(e))));
            return -1;
        }
        return 0;
    }
    
    /**
     * Returns the 32-byte HMAC-SHA256 tag of plainText under hmacKey. An empty or null key makes
     * SecretKeySpec throw, which is caught and gives null.
     */
    public static byte[] hmacSha256(byte[] plainText, byte[] hmacKey) {
        try {
            final Mac instance = Mac.getInstance("HmacSHA256");
            final SecretKeySpec key = new SecretKeySpec(hmacKey, "HmacSHA256");
            instance.init(key);
            return instance.doFinal(plainText);
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "sha256Mac Exception: ".concat(String.valueOf(Log.getStackTraceString(e))));
            return null;
        }
    }
    
    /**
     * When cipher is true, the input is padded to a multiple of 16 bytes before the transform.
     * When it is false, the padding is stripped afterwards. The key is wrapped as an AES
     * SecretKeySpec, and ivOffset goes into the parameter object. Any failure along the way,
     * including a failed reflective step, is logged and gives null.
     */
    public static byte[] doCipher(byte[] dataToBeCipher, byte[] key, byte[] ivOffset, boolean cipher) {
        final byte[] tempData = cipher ? addIsoPadding(dataToBeCipher) : dataToBeCipher;
        // The mode is 1 when cipher is true and 2 otherwise, passed as the int argument of the
        // init-style reflective call below.
        int mode = 2;
        if ((cipher)) {
            mode = 1;
        }
        byte[] result;
        try {
            final Object[] decoded = new Object[1];
            // The decoded string is the argument for the static factory call below. Its length
            // comes from the expression in the second argument.
            decryptString(new int[] {-691478358, 172362035, -1537694070, -359850157, 1531845814, -1955844919, 1658778884,
                    -997660295, 819767242, -317747813}, TextUtils.lastIndexOf("", '0') + 18, decoded);
            final String factoryArgument = ((String) decoded[0]).intern();
            Object instance;
            try {
                final Object[] className = new Object[1];
                decodeString(encodedTable[22], (byte) -encodedTable[30], encodedTable[3], className);
                final Object[] methodName = new Object[1];
                decodeString(encodedTable[5], 22, (byte) (DECODE_SEED + 1), methodName);
                // Loads the class whose name is decoded from encodedTable and calls its static
                // one-String method, whose name is also decoded. The returned object is the
                // instance used by the next two calls.
                instance = Class.forName((String) className[0]).getMethod((String) methodName[0], String.class).invoke(null, factoryArgument);
            } catch (Throwable thrown) {
                throw reflectionFailure(thrown);
            }
            final SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Object parameterSpec;
            try {
                final Object[] className = new Object[1];
                decodeString(encodedTable[22], encodedTable[22], encodedTable[5], className);
                // Builds the parameter object by calling a one-byte[] constructor, of a class
                // whose name is decoded, with ivOffset.
                parameterSpec = Class.forName((String) className[0]).getDeclaredConstructor(byte[].class).newInstance((Object) ivOffset);
            } catch (Throwable thrown) {
                throw reflectionFailure(thrown);
            }
            try {
                final Object[] className = new Object[1];
                decodeString(encodedTable[22], (byte) -encodedTable[30], encodedTable[3], className);
                final Object[] methodName = new Object[1];
                decodeString(encodedTable[2], encodedTable[35], encodedTable[22], methodName);
                // Calls a method taking (int, Key, AlgorithmParameterSpec) on the instance,
                // passing the mode, the AES key and the parameter object, so the instance is set
                // up before the data call.
                Class.forName((String) className[0]).getMethod((String) methodName[0], int.class, Key.class, AlgorithmParameterSpec.class).invoke(instance, mode, secretKeySpec, parameterSpec);
            } catch (Throwable thrown) {
                throw reflectionFailure(thrown);
            }
            try {
                final Object[] className = new Object[1];
                decodeString(encodedTable[22], (byte) -encodedTable[30], encodedTable[3], className);
                final Object[] methodName = new Object[1];
                decodeString(encodedTable[31], 26, encodedTable[18], methodName);
                // Calls a byte[]-to-byte[] method on the same instance with the padded or raw
                // input. Its result is the output of the transform.
                result = (byte[]) Class.forName((String) className[0]).getMethod((String) methodName[0], byte[].class).invoke(instance, (Object) tempData);
            } catch (Throwable thrown) {
                throw reflectionFailure(thrown);
            }
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "doCipherWithNoPadding Exception: ".concat(String.valueOf(e.getMessage())));
            return null;
        }
        // A null result at this point is logged separately from the exceptions above.
        if ((null == result)) {
            EngineLog.logErrorWithTag(TAG, "doCipherWithNoPadding: data == null");
            return null;
        }
        // When unpadding finds no 0x80 marker it returns null, so decryption with a wrong key
        // usually gives null rather than garbage.
        if ((!cipher)) {
            result = stripIsoPadding(result);
        }
        return result;
    }
    
    /** Returns the cause of a failed reflective call, or the failure itself; anything but an exception is rethrown. */
    private static Exception reflectionFailure(Throwable thrown) {
        final Throwable cause = thrown.getCause();
        final Throwable failure = cause != null ? cause : thrown;
        if (failure instanceof Exception) {
            return (Exception) failure;
        }
        // Errors and other non-Exception throwables are rethrown unchanged and unchecked instead
        // of being returned, so they pass through the catch (Exception) in doCipher.
        throw BksKeyManager.<RuntimeException>sneakyThrow(failure);
    }
    
    /**
     * Generic erasure turns the cast into a no-op, so any Throwable, even a checked one, is thrown
     * without a throws clause. The RuntimeException return type lets callers write throw in front
     * of the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    private static byte[] stripIsoPadding(byte[] dataWithPadding) {
        // The input must not be empty. Bytes after the last 0x80 are dropped without being
        // checked. A marker at index 0, as with an empty padded plaintext, returns an empty
        // array, and no marker at all returns null.
        int currentIndex = dataWithPadding.length - 1;
        // Walk back to the 0x80 padding marker.
        while (dataWithPadding[currentIndex] != -128 && currentIndex > 0) {
            --currentIndex;
        }
        // Reached with currentIndex 0 when no marker was found, in which case null is returned.
        if ((dataWithPadding[currentIndex] != -128)) {
            return null;
        }
        // Keeps only the bytes before the marker. For example, "abc" followed by 0x80 and 12 zeros
        // stops at index 3 and returns the 3 bytes "abc".
        return Arrays.copyOf(dataWithPadding, currentIndex);
    }
    
    /**
     * Appends 0x80 and then zeros up to the next multiple of 16, always adding at least one byte.
     * An input that is already a multiple of 16 gains a whole block of 16.
     */
    private static byte[] addIsoPadding(byte[] dataWithOutPadding) {
        int padLength = 16;
        if ((dataWithOutPadding.length % 16 != 0)) {
            // Shift binds looser than +, so this is ((len / 16) + 1) * 16 - len. For example, 5
            // bytes gives 16 - 5 = 11 and 20 bytes gives 32 - 20 = 12. An empty input skips this
            // branch and gets one full block starting with 0x80.
            padLength = (dataWithOutPadding.length / 16 + 1 << 4) - dataWithOutPadding.length;
        }
        final byte[] array = new byte[dataWithOutPadding.length + padLength];
        System.arraycopy(dataWithOutPadding, 0, array, 0, dataWithOutPadding.length);
        // The remaining pad bytes are left at the array's default zero.
        array[dataWithOutPadding.length] = -128;
        return array;
    }
    
    /**
     * Decrypts pairs of ints as 64-bit blocks and writes four chars per pair. It then keeps the
     * first length chars as the string in out[0]. The encrypted array must have even length, or
     * the read of index + 1 overruns.
     */
    private static void decryptString(int[] encrypted, int length, Object[] out) {
        String str;
        // Work state lives in static fields of BlockCipher, so the lock serializes every caller
        // that uses that shared state.
        synchronized (BlockCipher.lock) {
            char[] block = new char[4];
            char[] chars = new char[encrypted.length << 1];
            // The clone leaves keyTable unchanged across calls, because transformKeys is applied
            // to this copy before and after each block.
            int[] subkeys = (int[]) BksKeyManager.keyTable.clone();
            BlockCipher.index = 0;
            while (BlockCipher.index < encrypted.length) {
                block[0] = (char) (encrypted[BlockCipher.index] >> 16);
                block[1] = (char) encrypted[BlockCipher.index];
                block[2] = (char) (encrypted[BlockCipher.index + 1] >> 16);
                block[3] = (char) encrypted[BlockCipher.index + 1];
                // Splits the block into two 32-bit halves rebuilt from the four 16-bit chars.
                BlockCipher.left = (block[0] << 16) + block[1];
                BlockCipher.right = (block[2] << 16) + block[3];
                BlockCipher.transformKeys(subkeys);
                // Sixteen Feistel rounds: left is XORed with the round subkey, the round function
                // of left is XORed into right, and then the halves swap.
                for (int round = 0; round < 16; round++) {
                    BlockCipher.right = BlockCipher.roundFunction(BlockCipher.left ^= subkeys[round]) ^ BlockCipher.right;
                    int previousLeft = BlockCipher.left;
                    BlockCipher.left = BlockCipher.right;
                    BlockCipher.right = previousLeft;
                }
                // Undoes the last round's swap, then XORs subkeys 16 and 17 into the halves, using
                // all eighteen table entries.
                int lastLeft = BlockCipher.left;
                BlockCipher.left = BlockCipher.right;
                BlockCipher.right = lastLeft;
                BlockCipher.right = lastLeft ^ subkeys[16];
                BlockCipher.left ^= subkeys[17];
                block[0] = (char) (BlockCipher.left >>> 16);
                block[1] = (char) BlockCipher.left;
                block[2] = (char) (BlockCipher.right >>> 16);
                block[3] = (char) BlockCipher.right;
                BlockCipher.transformKeys(subkeys);
                chars[BlockCipher.index << 1] = block[0];
                chars[(BlockCipher.index << 1) + 1] = block[1];
                chars[(BlockCipher.index << 1) + 2] = block[2];
                chars[(BlockCipher.index << 1) + 3] = block[3];
                BlockCipher.index += 2;
            }
            // length may be shorter than the decoded chars, which trims the trailing chars of the
            // last block.
            str = new String(chars, 0, length);
        }
        out[0] = str;
    }
    
    /**
     * Fills keyTable, and the static initializer runs it first. A call at any later time resets
     * the table to the same values.
     */
    static void initKeyTable() {
        keyTable = new int[] {
                1715545779, -1067661144, 2046275572, -1658408569, -1276279394, 2144536972, -2041850541, 1725312289, -1060377373, -727401768, 2099530042, 1437441410, -1903656342,
                1867240823, -50454036, -372579640, -761243366, -858054502
        };
    }
    
    /**
     * Writes length = 33 - lengthOffset bytes. The first is 106 - seed, and each next one is the
     * previous value minus a table byte minus 2, reading from index start + 4 onward. The bytes
     * become chars through the deprecated String(byte[], int) constructor, with a high byte of 0.
     */
    @SuppressWarnings("deprecation")
    private static void decodeString(short seed, int lengthOffset, int start, Object[] out) {
        int index = start + 4;
        // The length must be at least 1, or the array allocation or the first write fails.
        final int length = 33 - lengthOffset;
        final byte[] table = BksKeyManager.encodedTable;
        int value = 106 - seed;
        final byte[] decoded = new byte[length];
        final int last = length - 1;
        int position = 0;
        if ((table == null)) {
            int previous = index;
            index++;
            value = last - previous - 2;
        }
        while (true) {
            decoded[position] = (byte) value;
            if (position == last) {
                // With high byte 0, each stored byte maps to one char, and negative bytes become
                // chars 0x80 to 0xFF.
                out[0] = new String(decoded, 0);
                return;
            }
            position++;
            final byte delta = table[index];
            index++;
            // Byte arithmetic wraps on the final (byte) cast, so the running value may leave the
            // byte range between steps without harm.
            value = value - delta - 2;
        }
    }
}
