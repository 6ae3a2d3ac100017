/*
 * Wraps one Android KeyStore as a process-wide singleton that generates, imports, checks and uses
 * keys stored under string aliases, and adds static EC point, hash, MAC, key-agreement and AES
 * helpers. initKeyStore must run before any instance method: it loads the store and picks a
 * backend by SDK level. The alias lookups and the signing and verification calls go to that
 * backend and return null or false while it is absent. Several operations get their engines
 * through reflection, with class and method names rebuilt by decodeName from a static byte table
 * and other strings rebuilt by decodeChars, both prepared once by the static initializer. Many
 * methods catch failures, log them and return null, false or -1, while a rethrown non-Exception
 * Throwable leaves unchecked through sneakyThrow.
 */
package com.quariria.security.core.ta.key.keystore;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;
import android.security.keystore.WrappedKeyEntry;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewConfiguration;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Sequence;

import com.lorrivel.CounterState;
import com.quariria.security.attestation.AttestationRecord;
import com.quariria.security.log.EngineLog;

public class KeyStoreWrapper {
    public static int DEFAULT_FLAG = 0;
    /**
     * Marked volatile so the double-checked locking in getInstance never lets another thread see a
     * partly constructed instance.
     */
    private static volatile KeyStoreWrapper sInstance;

    /**
     * Filled by initTable and read by decodeName; the reflective lookups pass entries at fixed
     * positions as seeds, so the contents and order of this table are tied to those index
     * constants.
     */
    private static byte[] encodedTable;
    /**
     * Mixed into every char that decodeChars produces; set once by initXorKey.
     */
    private static long xorKey;
    private static String TAG = "TKeyStore";

    static {
        // Static initializers run in textual order after the field initializers above, and both
        // helpers must finish before any decode call, so this block has to stay ahead of every use
        // of decodeChars or decodeName.
        initXorKey();
        initTable();
    }

    /**
     * Only creates the wrapper and never loads a store, so until initKeyStore runs mKeyStore and
     * mKeyImpl are null: delegating calls return null or false, and calls that go through
     * getKeyStore hit a null store.
     */
    public static KeyStoreWrapper getInstance() {
        if (sInstance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            synchronized (KeyStoreWrapper.class) {
                if (sInstance == null) {
                    sInstance = new KeyStoreWrapper();
                }
            }
        }
        return sInstance;
    }

    private KeyStore mKeyStore;
    /**
     * Set only by initKeyStore, and only after load succeeds; while it is null the delegating
     * methods fall back to null or false.
     */
    private KeyStoreAccessor mKeyImpl;

    public final KeyStore getKeyStore() {
        return this.mKeyStore;
    }

    /**
     * Must be called once before the instance methods are used.
     */
    public final void initKeyStore(KeyStore keyStore) {
        try {
            // The store is assigned before load, so if load throws, getKeyStore still returns the
            // unloaded store while mKeyImpl keeps its earlier value, which is null on a first
            // call.
            this.mKeyStore = keyStore;
            // A KeyStore must be loaded before any other call on it; a null parameter is the usual
            // way to load a provider-backed store such as AndroidKeyStore.
            this.mKeyStore.load(null);
            // SDK 27 and lower use the legacy backend; SDK 28 and higher use the modern one.
            if (Build.VERSION.SDK_INT < 28) {
                mKeyImpl = new LegacyKeyStoreBackend(mKeyStore);
            } else {
                mKeyImpl = new ModernKeyStoreBackend(mKeyStore);
            }
        } catch (Exception ex) {
            // Failures are logged and not rethrown, so callers only see them later as null or
            // false results.
            EngineLog.logErrorWithTag(TAG, "init Exception: " + ex);
            logException(ex);
        }
    }

    /**
     * Returns false both when no backend is set and when the alias is absent, so the create
     * methods that test it go on to generate a key in either case.
     */
    public final boolean containsAlias(String alias) {
        return mKeyImpl != null && mKeyImpl.containsAlias(alias);
    }

    public final Certificate getCertificate(String alias) {
        if (mKeyImpl == null) {
            return null;
        }
        return mKeyImpl.getCertificate(alias);
    }

    /**
     * Used only by getECPubKeyData; null when the backend is missing.
     */
    private PublicKey getPublicKey(String aliasName) {
        if (mKeyImpl != null) {
            return mKeyImpl.getPublicKey(aliasName);
        }
        return null;
    }

    /**
     * Generates a key under aliasName in three reflective steps on one engine: a static two-String
     * factory call, an initialization with a parameter spec on M and later, and a final
     * no-argument call whose result is only logged. An existing alias is left untouched.
     */
    public final void createSecretKey(String aliasName) {
        try {
            if (!containsAlias(aliasName)) {
                EngineLog.logDebug(TAG, "createSecretKey start");
                try {
                    Object engine;
                    // Reflective invoke wraps whatever the target throws, so this catch rethrows
                    // the underlying cause for the outer handler to see, or the caught throwable
                    // itself when it has no cause; because that rethrow has type Throwable, the
                    // whole method sits in a catch that passes it through sneakyThrow.
                    try {
                        // Filled by position to match the two String parameters of the factory
                        // method: the algorithm name first, then the provider.
                        Object[] args = new Object[2];
                        args[1] = "AndroidKeyStore";
                        args[0] = "AES";
                        Object[] className = new Object[1];
                        // The same three seeds are passed again in the next two steps, so all
                        // three calls resolve the same class.
                        decodeName((byte) (encodedTable[2] - 1), encodedTable[26], (byte) -encodedTable[21], className);
                        Class<?> engineClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeName(encodedTable[13], encodedTable[54], (byte) 44, methodName);
                        // A null receiver makes this a static call; the returned object is the
                        // engine used by both later steps.
                        engine = engineClass.getMethod((String) methodName[0], String.class, String.class)
                                .invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }

                    // Below M the engine gets no spec before the final call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Encrypt and decrypt purposes, CBC, no padding and no
                        // randomized-encryption requirement: the same settings verify(alias, key)
                        // applies when importing raw key bytes.
                        KeyGenParameterSpec keyGenParameterSpec =
                                new KeyGenParameterSpec.Builder(aliasName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                                        .setRandomizedEncryptionRequired(false)
                                        .build();

                        try {
                            Object[] args = {keyGenParameterSpec};
                            Object[] className = new Object[1];
                            decodeName((byte) (encodedTable[2] - 1), encodedTable[26], (byte) -encodedTable[21], className);
                            Class<?> engineClass = Class.forName((String) className[0]);
                            Object[] methodName = new Object[1];
                            // An instance method taking one AlgorithmParameterSpec, invoked on the
                            // engine from the first step.
                            decodeName(encodedTable[34], encodedTable[100], encodedTable[2], methodName);
                            engineClass.getMethod((String) methodName[0], AlgorithmParameterSpec.class)
                                    .invoke(engine, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }

                    Object result;
                    try {
                        Object[] className = new Object[1];
                        decodeName((byte) (encodedTable[2] - 1), encodedTable[26], (byte) -encodedTable[21], className);
                        Class<?> engineClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeName(encodedTable[13], encodedTable[54], encodedTable[30], methodName);
                        // No-argument call on the same engine; its return value is only logged.
                        result = engineClass.getMethod((String) methodName[0]).invoke(engine);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }

                    EngineLog.logDebug(TAG, "createSecretKey result " + result);
                } catch (Exception e) {
                    EngineLog.logDebug(TAG, "createSecretKey Exception :" + e.getMessage());
                    logException(e);
                }
            } else {
                EngineLog.logErrorWithTag(TAG, "createSecretKey:  hasAlias(alias) ");
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so writing throw here only tells the compiler the method
            // cannot finish normally.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Probes support for the wrap-key purpose by generating an RSA pair with that purpose, OAEP
     * padding and ECB under the fixed alias test_wrap_key. Returns true only when a pair with both
     * halves comes back; any Exception gives false. The probe pair is not deleted here, and
     * callers run this only on P and later.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private boolean isSupportWrapKey() {
        String wrappedKeyAlias = "test_wrap_key";
        try {
            KeyPairGenerator keyPairGenerator =
                    KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder =
                    new KeyGenParameterSpec.Builder(wrappedKeyAlias,
                            KeyProperties.PURPOSE_WRAP_KEY)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                            .setBlockModes(KeyProperties.BLOCK_MODE_ECB);
            float scrollFriction = ViewConfiguration.getScrollFriction();
            Object[] digest = new Object[1];
            // The seed is 1908 minus the sign of the scroll friction; the decoded name is added as
            // a second digest beside SHA-1.
            decodeChars("", 1908 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), digest);
            keyPairGenerator.initialize(builder.setDigests("SHA-1", ((String) digest[0]).intern()).build());

            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            if (keyPair != null && keyPair.getPrivate() != null &&
                    keyPair.getPublic() != null) {
                return true;
            }
        } catch (Exception e) {
            EngineLog.logDebug(TAG, "isSupportWrapKey Exception :" + e.getMessage());
            logException(e);
        }
        return false;
    }

    /**
     * Returns the RSA pair stored under aliasName, creating it first when the alias is absent.
     * Returns null when any step throws an Exception.
     */
    public final KeyPair createWrapKeyPair(Context context, String aliasName, byte[] attestationChallenge) {
        try {
            try {
                // An existing pair is returned as stored, without checking its purposes or the
                // challenge argument; when the entry is not a private key entry,
                // getWrappingKeyPair throws and the catch below returns null.
                if (containsAlias(aliasName)) {
                    return getWrappingKeyPair(aliasName);
                }
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");

                // Reflective probe on the context; its result is not used.
                try {
                    // A failure here, unwrapped as in the other reflective blocks, aborts
                    // generation: an Exception leads to a null return, and any other Throwable
                    // escapes through sneakyThrow.
                    Object[] args = {context};
                    int start = -1 - TextUtils.indexOf("", '0', 0, 0);
                    int length = TextUtils.lastIndexOf("", '0', 0) + 42;
                    double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    Class<?> resolvedClass = (Class<?>) ClassResolver.resolve(start, length,
                            (char) (18987 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1)));
                    ((Boolean) resolvedClass.getMethod("", Context.class).invoke(null, args)).booleanValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                // The wrap-key purpose is added only on P and later when the probe succeeds; the
                // short-circuit && keeps isSupportWrapKey from running on older SDKs.
                int keyPurpose = KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isSupportWrapKey()) {
                    keyPurpose = KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                            | KeyProperties.PURPOSE_WRAP_KEY;
                }

                KeyGenParameterSpec.Builder builder;
                // Below M both builder and spec stay null and generateKeyPair runs without
                // initialize.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    builder = null;
                } else {
                    builder = new KeyGenParameterSpec.Builder(aliasName, keyPurpose)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                            .setBlockModes(KeyProperties.BLOCK_MODE_ECB);
                    Object[] digest = new Object[1];
                    decodeChars("", (ViewConfiguration.getWindowTouchSlop() >> 8) + 1907, digest);
                    builder = builder.setDigests("SHA-1", ((String) digest[0]).intern());
                }
                // N is later than M, so builder is never null here; a null challenge leaves
                // attestation unset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && attestationChallenge != null) {
                    builder.setAttestationChallenge(attestationChallenge);
                }
                KeyGenParameterSpec keySpec;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    keySpec = builder.build();
                } else {
                    keySpec = null;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    keyPairGenerator.initialize(keySpec);
                }
                KeyPair keyPair = keyPairGenerator.generateKeyPair();
                PublicKey publicKey = keyPair.getPublic();
                // Both log lines expose only the public key encoding and the key objects' toString
                // output.
                EngineLog.logDebug(TAG, "public key is " +
                        Base64.encodeToString(publicKey.getEncoded(), Base64.DEFAULT));
                EngineLog.logDebug(TAG, "createWrapKeyPair >> PrivateKey:" +
                        keyPair.getPrivate().toString() + ", PublicKey:" +
                        keyPair.getPublic().toString());
                return keyPair;
            } catch (Exception e) {
                logException(e);
                EngineLog.logErrorWithTag(TAG, "createWrapKeyPair Exception: " +
                        e.getMessage());
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Tests the pair under aliasName with a round trip: eight random bytes go through an engine
     * set up with the public key, the output goes through a second engine set up with the private
     * key, and the result must equal the input. Any Exception, including a missing alias, gives
     * false.
     */
    public final boolean verifyWrapKey(String aliasName) {
        try {
            boolean verifyRst = false;
            try {
                // Throws KeyStoreException when the alias is absent or not a private key entry,
                // which lands in the catch below.
                KeyPair kp = getWrappingKeyPair(aliasName);

                Object publicKeyEngine;
                try {
                    // Both engines are built from the same class and transformation string, one
                    // for each half of the pair.
                    Object[] args = {"RSA/ECB/OAEPPadding"};
                    Object[] className = new Object[1];
                    decodeName(encodedTable[40], encodedTable[26], (byte) (encodedTable[26] | 0x30), className);
                    Class<?> engineClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeName(encodedTable[13], encodedTable[54], (byte) 44, methodName);
                    publicKeyEngine = engineClass.getMethod((String) methodName[0], String.class).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                PublicKey publicKey = kp.getPublic();
                try {
                    Object[] args = new Object[2];
                    args[1] = publicKey;
                    // The integer 1 is the first init argument for the public-key engine; the
                    // private-key engine gets 2 below.
                    args[0] = 1;
                    Object[] className = new Object[1];
                    decodeName(encodedTable[40], encodedTable[26], (byte) (encodedTable[26] | 0x30), className);
                    Class<?> engineClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeName(encodedTable[34], encodedTable[100], encodedTable[2], methodName);
                    engineClass.getMethod((String) methodName[0], int.class, Key.class).invoke(publicKeyEngine, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                // Fresh random input on each call, so a pass shows that the two keys belong
                // together rather than matching a fixed value.
                byte[] randomBytes = new byte[8];
                SecureRandom randomGen = new SecureRandom();
                randomGen.nextBytes(randomBytes);

                Object transformed;
                try {
                    Object[] args = {randomBytes};
                    Object[] className = new Object[1];
                    decodeName(encodedTable[40], encodedTable[26], (byte) (encodedTable[26] | 0x30), className);
                    Class<?> engineClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeName(encodedTable[0], encodedTable[4], (byte) (encodedTable[4] | 0x60), methodName);
                    // A single-shot method taking the whole byte array.
                    transformed = engineClass.getMethod((String) methodName[0], byte[].class).invoke(publicKeyEngine, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                Object privateKeyEngine;
                try {
                    Object[] args = {"RSA/ECB/OAEPPadding"};
                    Object[] className = new Object[1];
                    decodeName(encodedTable[40], encodedTable[26], (byte) (encodedTable[26] | 0x30), className);
                    Class<?> engineClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeName(encodedTable[13], encodedTable[54], (byte) 44, methodName);
                    privateKeyEngine = engineClass.getMethod((String) methodName[0], String.class).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                PrivateKey privateKey = kp.getPrivate();
                try {
                    Object[] args = new Object[2];
                    args[1] = privateKey;
                    args[0] = 2;
                    Object[] className = new Object[1];
                    decodeName(encodedTable[40], encodedTable[26], (byte) (encodedTable[26] | 0x30), className);
                    Class<?> engineClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeName(encodedTable[34], encodedTable[100], encodedTable[2], methodName);
                    engineClass.getMethod((String) methodName[0], int.class, Key.class).invoke(privateKeyEngine, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                byte[] restored;
                try {
                    Object[] args = {transformed};
                    Object[] className = new Object[1];
                    decodeName(encodedTable[40], encodedTable[26], (byte) (encodedTable[26] | 0x30), className);
                    Class<?> engineClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeName(encodedTable[0], encodedTable[4], (byte) (encodedTable[4] | 0x60), methodName);
                    restored = (byte[]) engineClass.getMethod((String) methodName[0], byte[].class)
                            .invoke(privateKeyEngine, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                // Arrays.equals returns false for a null result, so a null output counts as a
                // failed check.
                verifyRst = Arrays.equals(randomBytes, restored);
            } catch (Exception e) {
                EngineLog.logError(Log.getStackTraceString(e));
            }
            return verifyRst;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a KeyPair from the private key entry under aliasName, taking the public key from the
     * entry's certificate. Every failure, including a missing alias (getEntry then returns null,
     * which fails the instanceof test), is logged and rethrown as a new KeyStoreException carrying
     * the original message.
     */
    public final KeyPair getWrappingKeyPair(String aliasName)
            throws KeyStoreException {
        try {
            KeyStore.Entry keyEntry = getKeyStore().getEntry(aliasName,
                    null);
            if (!(keyEntry instanceof KeyStore.PrivateKeyEntry)) {
                throw new KeyStoreException("Not an instance of a PrivateKeyEntry");
            } else {
                KeyStore.PrivateKeyEntry prKeyEntry =
                        (KeyStore.PrivateKeyEntry) keyEntry;
                KeyPair keyPair = new KeyPair(prKeyEntry.getCertificate().getPublicKey(),
                        prKeyEntry.getPrivateKey());
                return keyPair;
            }
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "getWrappingKeyPair:  Exception " + e.getMessage());
            logException(e);
            throw new KeyStoreException(e.getMessage());
        }
    }

    /**
     * Imports wrappedKeyBytes under wrappedKeyAlias, unwrapping them with the key already stored
     * under wrapKeyAlias using RSA/ECB/OAEPPadding. That key must carry the wrap-key purpose,
     * which createWrapKeyPair adds only on P and later when isSupportWrapKey succeeds. Below P it
     * logs and returns without importing; otherwise failures from setEntry reach the caller.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public final void importWrappedKey(Context context,
                                       byte[] wrappedKeyBytes,
                                       String wrapKeyAlias,
                                       String wrappedKeyAlias)
            throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            EngineLog.logErrorWithTag(TAG, "importWrappedKey:   Build.VERSION.SDK_INT < Build" +
                    ".VERSION_CODES.P");
            return;
        }
        KeyGenParameterSpec.Builder builder =
                new KeyGenParameterSpec.Builder(wrapKeyAlias, KeyProperties.PURPOSE_WRAP_KEY)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB);
        Object[] digest = new Object[1];
        // The seed is 1955 minus the mirror of '0' from AndroidCharacter.getMirror.
        decodeChars("", 1955 - AndroidCharacter.getMirror('0'), digest);
        builder = builder.setDigests("SHA-1", ((String) digest[0]).intern());

        // The StrongBox result is discarded; the spec below does not ask for StrongBox.
        context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);

        KeyGenParameterSpec wrappingKeySpec = builder.build();

        WrappedKeyEntry wrappedKeyEntry =
                new WrappedKeyEntry(wrappedKeyBytes,
                        wrapKeyAlias,
                        "RSA/ECB/OAEPPadding",
                        wrappingKeySpec);
        // Stored with a null protection parameter; the unwrapping spec travels inside the entry.
        getKeyStore().setEntry(wrappedKeyAlias, wrappedKeyEntry, null);
    }

    /**
     * Imports cipherKey as an AES secret key under aliasName with the same CBC, no-padding
     * settings createSecretKey uses. Per KeyStore.setEntry, an existing entry under the alias is
     * overwritten. Returns false when the import throws, and true below M without importing
     * anything.
     */
    public final boolean verify(String aliasName, byte[] cipherKey) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            KeyStore.SecretKeyEntry entry = new KeyStore.SecretKeyEntry(
                    new SecretKeySpec(cipherKey, KeyProperties.KEY_ALGORITHM_AES));

            getKeyStore().setEntry(
                    aliasName,
                    entry,
                    new KeyProtection.Builder(
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .setRandomizedEncryptionRequired(false)
                            .build());
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "import key failed Exception: " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Static shortcut through the singleton. Returns false when no key is stored under the alias,
     * when the key there is not a SecretKey (the cast throws), or when the store was never
     * initialized.
     */
    public static boolean hasKey(String anyproofKeyAlias) {
        try {
            SecretKey loadedKey = (SecretKey) getInstance().getKeyStore().getKey(anyproofKeyAlias, null);
            return loadedKey != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes false as the second argument to the backend; any exception from the backend is caught
     * here, so logging never makes its caller fail.
     */
    private void logException(Exception e) {
        try {
            if (this.mKeyImpl != null) {
                this.mKeyImpl.logKeyException(e, false);
            } else {
                EngineLog.logErrorWithTag(TAG, "logException mKeyImpl == null");
            }
        } catch (Exception ex) {
            EngineLog.logErrorWithTag(TAG, "logException Exception:  " + ex.getMessage());
        }
    }

    /**
     * KeyStoreException from the store reaches the caller.
     */
    public final void deleteKey(String aliasName)
            throws KeyStoreException {
        getKeyStore().deleteEntry(aliasName);
    }

    /**
     * Returns 0 when the alias already exists, whatever key it holds, and also after a successful
     * generation; returns -1 when generation throws.
     */
    public final int genEcKeyPair(String aliasName) {
        try {
            if (containsAlias(aliasName)) {
                EngineLog.logInfo(TAG, "now has alias, do not use generate");
                return 0;
            }
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("", "AndroidKeyStore");
            // Below M the generator is used without initialize.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(aliasName,
                        KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                        .setAlgorithmParameterSpec(new ECGenParameterSpec(""));
                Object[] digest = new Object[1];
                // Sign and verify purposes, with the decoded digest name and SHA-384 as digests.
                decodeChars("", Color.blue(0) + 1907, digest);
                keyPairGenerator.initialize(builder
                        .setDigests(((String) digest[0]).intern(), "SHA-384").build());
            }
            // The generated pair is discarded; later calls reach it by alias.
            keyPairGenerator.generateKeyPair();

            return 0;
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, e.toString());
            EngineLog.logErrorWithTag(TAG, "genECKeyPair Exception:  " + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns the public key under aliasName as an uncompressed point (0x04, X, Y). Returns null
     * when the key is missing, the backend is absent, or the key is not EC and the cast throws.
     */
    public final byte[] getECPubKeyData(String aliasName) {
        try {
            PublicKey publicKey = getPublicKey(aliasName);
            if (null == publicKey) {
                EngineLog.logErrorWithTag(TAG, "getECPubKeyData:            null == publicKey");
                return null;
            }
            return encodeUncompressedPoint((ECPublicKey) publicKey);
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "getECPubKeyData Exception：" + e.getMessage());
            return null;
        }
    }

    /**
     * The generator comes from the AndroidOpenSSL provider and takes no alias, so the pair lives
     * only in memory and nothing is written to the key store. Returns null on failure.
     */
    public static KeyPair genEphemeralECKeyPair() {
        try {
            KeyPairGenerator kpGen = KeyPairGenerator.getInstance("", "AndroidOpenSSL");
            kpGen.initialize(new ECGenParameterSpec(""));
            return kpGen.generateKeyPair();
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "genEphemeralECKeyPair Exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null when the digest is unavailable or fails.
     */
    public static byte[] sha256(byte[] message) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA256");
            byte[] dig = sha256.digest(message);
            return dig;
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "sha256 Exception： " + e.getMessage());
            return null;
        }
    }

    /**
     * Rebuilds an EC public key from an uncompressed point, the reverse of
     * encodeUncompressedPoint. spec must describe the curve the point was made on, since the
     * coordinate width comes from its order.
     */
    public static ECPublicKey getECPublicKey(byte[] uncompressedPoint,
                                             ECParameterSpec spec)
            throws Exception {
        if (uncompressedPoint[0] != 0x04) {
            EngineLog.logErrorWithTag(TAG, "getECPublicKey: Invalid uncompressedPoint encoding, no uncompressed point indicator");
            throw new IllegalArgumentException("Invalid uncompressedPoint encoding, no uncompressed point indicator");
        }
        // n is the order's bit length rounded up to whole bytes: a 256-bit order gives (256 + 7) /
        // 8 = 32, a 521-bit order gives 66.
        final int n = (spec.getOrder().bitLength() + Byte.SIZE - 1) / Byte.SIZE;
        // One prefix byte plus two n-byte coordinates: 65 bytes when n is 32.
        if (uncompressedPoint.length != n * 2 + 1) {
            EngineLog.logErrorWithTag(TAG, "getECPublicKey: Invalid uncompressedPoint encoding, not the correct size");
            throw new IllegalArgumentException("Invalid uncompressedPoint encoding, not the correct size");
        }
        // Signum 1 reads each coordinate as unsigned, so a first byte of 0x80 or above does not
        // make it negative.
        final BigInteger x = new BigInteger(1, Arrays.copyOfRange(uncompressedPoint, 1, 1 + n));
        final BigInteger y = new BigInteger(1, Arrays.copyOfRange(uncompressedPoint, 1 + n, 1 + 2 * n));
        ECPoint ecPoint = new ECPoint(x, y);
        //--------根据传过来的ECPoint生成keyspec
        ECPublicKeySpec pubKey = new ECPublicKeySpec(ecPoint, spec);
        KeyFactory keyFactory = KeyFactory.getInstance("");
        // A failed KeyFactory lookup or key generation propagates to the caller.
        return (ECPublicKey) keyFactory.generatePublic(pubKey);
    }

    public static byte[] encodeUncompressedPoint(ECPublicKey publicKey) {
        // Same width rule as getECPublicKey, so the output always has 2 * n + 1 bytes.
        int n = (publicKey.getParams().getOrder().bitLength() + 7) / 8;
        byte[] encodedPoint = new byte[2 * n + 1];
        encodedPoint[0] = 0x04;
        // toByteArray gives the shortest two's-complement form, which can drop leading zero bytes
        // or add an extra 0 sign byte when the top bit is set.
        byte[] xByte = publicKey.getW().getAffineX().toByteArray();
        // Shorter values are right-aligned and the gap keeps the array's zero fill: with n 32 and
        // a 31-byte X, copying starts at offset 2.
        if (xByte.length <= n) { // Pad with 0 byte if needed
            System.arraycopy(xByte, 0, encodedPoint, n + 1 - xByte.length, xByte.length);
        } else if (xByte.length == n + 1 && xByte[0] == 0) {
            System.arraycopy(xByte, 1, encodedPoint, 1, n);
        } else {
            EngineLog.logErrorWithTag(TAG, "convertToUncompressedPoint: x value is too large");
            throw new IllegalStateException("x value is too large");
        }
        byte[] yByte = publicKey.getW().getAffineY().toByteArray();
        if (yByte.length <= n) { // Pad with 0 byte if needed
            // Y fills offsets n + 1 through 2n with the same alignment: a 30-byte Y with n 32
            // starts at offset 35.
            System.arraycopy(yByte, 0, encodedPoint, n + 1 + n - yByte.length, yByte.length);
        } else if (yByte.length == n + 1 && yByte[0] == 0) {
            System.arraycopy(yByte, 1, encodedPoint, n + 1, n);
        } else {
            EngineLog.logErrorWithTag(TAG, "convertToUncompressedPoint: y value is too large");
            throw new IllegalStateException("y value is too large");
        }
        return encodedPoint;
    }

    /**
     * Returns the backend's signWithEcdsa output for aliasName and digestData, or null when no
     * backend is set.
     */
    public final byte[] encryptWithKey(String aliasName, byte[] digestData) {
        byte[] retData;
        if (mKeyImpl != null) {
            retData = mKeyImpl.signWithEcdsa(aliasName, digestData);
        } else {
            retData = null;
        }
        return retData;
    }

    /**
     * Checks signData over verifyData through the backend using the certificate stored for
     * aliasName; false when no backend is set.
     */
    public final boolean verify(String aliasName, byte[] verifyData, byte[] signData) {
        if (mKeyImpl == null) {
            return false;
        }
        return mKeyImpl.verifyWithCertificate(aliasName, verifyData, signData);
    }

    /**
     * Like the previous method, but with a caller-supplied public key instead of an alias.
     */
    public final boolean verifyWithPublicKey(PublicKey pubKey, byte[] verifyData, byte[] signData) {
        if (mKeyImpl == null) {
            return false;
        }
        return mKeyImpl.verifyWithEcdsa(pubKey, verifyData, signData);
    }

    /**
     * Runs a one-step key agreement, a single doPhase marked as the last phase, and returns the
     * raw shared secret, or null when any step throws.
     */
    public static byte[] ecdhSharedSecret(PrivateKey prvKey, PublicKey pubkey) {
        try {
            KeyAgreement ka = KeyAgreement.getInstance("");
            ka.init(prvKey);
            ka.doPhase(pubkey, true);
            return ka.generateSecret();
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "ecdh: Exception--->" + e.getMessage());
            return null;
        }
    }

    /**
     * Parses certificateData and stores it as a certificate entry under aliasName. Returns 0 on
     * success and -1 on any failure; per KeyStore.setCertificateEntry, an alias that already holds
     * a key entry makes the store throw, which gives -1.
     */
    public final int loadCertificate(String aliasName, byte[] certificateData) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("");
            ByteArrayInputStream bais = new ByteArrayInputStream(certificateData);
            Certificate certificate = certificateFactory.generateCertificate(bais);
            getKeyStore().setCertificateEntry(aliasName, certificate);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            EngineLog.logErrorWithTag(TAG, "loadCertificate:  Exception-->" + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns the HMAC-SHA256 of macData keyed with secret, or null on failure; an empty secret
     * already fails in the SecretKeySpec constructor.
     */
    public static byte[] sha256Mac(byte[] macData, byte[] secret) {
        try {
            Mac sha256mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec key = new SecretKeySpec(secret, "HmacSHA256");
            sha256mac.init(key);
            return sha256mac.doFinal(macData);
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "sha256Mac Exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Encrypts or decrypts data with a raw key and IV in one reflective pass: create the engine
     * from a decoded transformation, build the parameter object from iv, initialize, then
     * transform in one call. Encryption pads first and decryption strips the padding afterwards.
     * Any Exception gives null.
     */
    public static byte[] aesCrypt(byte[] data, byte[] keyData, byte[] iv, boolean isEncrypt) {
        try {
            // Only the encrypt path pads, so decrypt expects input whose plaintext was padded by
            // addPadding.
            byte[] paddingData = isEncrypt ? addPadding(data) : data;

            byte[] retData = null;

            try {
                Object[] transformation = new Object[1];
                // The seed is 38917 minus the double-tap timeout shifted right by 16.
                decodeChars("", 38917 - (ViewConfiguration.getDoubleTapTimeout() >> 16), transformation);
                String methodKeyWord = ((String) transformation[0]).intern();

                Object crypt;
                try {
                    Object[] args = {methodKeyWord};
                    Object[] className = new Object[1];
                    decodeName(encodedTable[40], encodedTable[26], (byte) (encodedTable[26] | 0x30), className);
                    Class<?> engineClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeName(encodedTable[13], encodedTable[54], (byte) 44, methodName);
                    crypt = engineClass.getMethod((String) methodName[0], String.class).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                // The key bytes are used as given; a length the engine rejects makes the init step
                // fail and the method returns null.
                SecretKeySpec secretKeySpec = new SecretKeySpec(keyData, "AES");

                Object parameterSpec;
                try {
                    Object[] args = {iv};
                    Object[] className = new Object[1];
                    // The parameter object comes from a one-argument byte[] constructor of a
                    // decoded class, given the IV.
                    decodeName(encodedTable[4], encodedTable[26], (byte) (encodedTable[26] << 1), className);
                    parameterSpec = Class.forName((String) className[0])
                            .getDeclaredConstructor(byte[].class).newInstance(args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                try {
                    Object[] cipherInitParams = new Object[3];
                    cipherInitParams[2] = parameterSpec;
                    cipherInitParams[1] = secretKeySpec;
                    // The first init argument is 1 when encrypting and 2 when decrypting.
                    cipherInitParams[0] = isEncrypt ? 1 : 2;
                    Object[] className = new Object[1];
                    decodeName(encodedTable[40], encodedTable[26], (byte) (encodedTable[26] | 0x30), className);
                    Class<?> engineClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeName(encodedTable[34], encodedTable[100], encodedTable[2], methodName);
                    engineClass.getMethod((String) methodName[0], int.class, Key.class, AlgorithmParameterSpec.class)
                            .invoke(crypt, cipherInitParams);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                try {
                    Object[] args = {paddingData};
                    Object[] className = new Object[1];
                    decodeName(encodedTable[40], encodedTable[26], (byte) (encodedTable[26] | 0x30), className);
                    Class<?> engineClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeName(encodedTable[0], encodedTable[4], (byte) (encodedTable[4] | 0x60), methodName);
                    retData = (byte[]) engineClass.getMethod((String) methodName[0], byte[].class).invoke(crypt, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } catch (Exception e) {
                EngineLog.logErrorWithTag(TAG, "doCipherWithNoPadding Exception: " + e.getMessage());
                return null;
            }
            if (null == retData) {
                EngineLog.logErrorWithTag(TAG, "doCipherWithNoPadding: data == null");
                return null;
            } else if (isEncrypt == true) {
                return retData;
            } else {
                // Decryption output goes through removePadding, which can itself return null.
                return removePadding(retData);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Scans back from the last byte to the nearest byte equal to -128 (0x80) and returns
     * everything before it, so trailing zeros and the marker are dropped: a 16-byte block with the
     * marker at index 5 gives 5 bytes. A marker at index 0, or none at all, gives null, so
     * decrypting the padded form of empty data returns null.
     */
    private static byte[] removePadding(byte[] paddingData) {
        int i = paddingData.length - 1;
        while (paddingData[i] != -128 && i > 0) {
            i--;
        }
        if (i > 0) {
            return Arrays.copyOf(paddingData, i);
        }
        return null;
    }

    /**
     * Appends one 0x80 byte and zero fill up to the next multiple of 16, always adding at least
     * one byte. 5 bytes gain 11 and become 16; 16 bytes gain a full block and become 32; empty
     * input becomes 16 bytes starting with 0x80.
     */
    private static byte[] addPadding(byte[] data) {
        int block_num = 16/*size*/;
        if ((data.length % block_num) != 0) {
            block_num = (data.length / block_num + 1) * block_num - data.length;
        }
        byte[] data_new = new byte[data.length + block_num];
        System.arraycopy(data, 0, data_new, 0, data.length);
        // The bytes after the marker keep the new array's zero fill.
        data_new[data.length] = (byte) 0x80;

        return data_new;
    }

    /**
     * Reads mKeyStore directly rather than through the backend; null on any exception, including
     * an uninitialized store, and KeyStore also returns null when the alias holds no key entry
     * with a chain.
     */
    public final Certificate[] getCertificateChain(String aliasName) {
        try {
            return mKeyStore.getCertificateChain(aliasName);
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "getAttestationCertChain Exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Casts to X509Certificate and parses its attestation sequence; a cast or parse failure is
     * logged and gives null.
     */
    public static AttestationRecord parseAttestationRecord(java.security.cert.Certificate cert) {
        try {
            ASN1Sequence asn1Sequence = AttestationRecord.getAttestationSequence((X509Certificate) cert);
            return new AttestationRecord(asn1Sequence);
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "getAttestationRecord Exception: " + e.getMessage());
        }
        return null;
    }

    // Decodes an obfuscated string by xor-ing each char with its index times the seed and the xor key.
    private static void decodeChars(String encoded, int seed, Object[] out) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        String decoded;
        // The loop index and seed live in shared CounterState fields, so the lock keeps two
        // concurrent decodes from overwriting each other's counters.
        synchronized (CounterState.lock) {
            CounterState.seed = seed;
            char[] result = new char[chars.length];
            CounterState.index = 0;
            while (CounterState.index < chars.length) {
                // Char i is the input char xor (i * seed) xor xorKey; the char cast keeps only the
                // low 16 bits of the long result.
                result[CounterState.index] = (char) (chars[CounterState.index]
                        ^ CounterState.index * CounterState.seed ^ xorKey);
                CounterState.index++;
            }
            decoded = new String(result);
        }
        out[0] = decoded;
    }

    static void initXorKey() {
        xorKey = 2270774215235057080L;
    }

    // Decodes a name from the encoded table; each byte is the running sum of the table deltas.
    private static void decodeName(byte lengthSeed, int valueSeed, byte offsetSeed, Object[] out) {
        // The first output byte is valueSeed + 100.
        int value = valueSeed + 100;
        byte[] table = encodedTable;
        // The output length is 33 - lengthSeed: a lengthSeed of 30 gives three chars.
        int length = 33 - lengthSeed;
        // Table reads start at offsetSeed + 5, because position is incremented before each read.
        int delta = offsetSeed + 4;
        byte[] decoded = new byte[length];
        int last = length - 1;
        int index = 0;
        int position = delta;
        fill: {
            if (table != null) {
                decoded[index] = (byte) value;
                if (index == last) {
                    break fill;
                }
                position++;
                delta = table[position];
                index++;
            }
            while (true) {
                // Each later byte is the previous value plus the current table entry minus 2: a
                // previous value of 100 and an entry of 5 give 103.
                value = value + delta - 2;
                decoded[index] = (byte) value;
                if (index == last) {
                    break;
                }
                position++;
                delta = table[position];
                index++;
            }
        }
        // The String(byte[], int) constructor with hibyte 0 maps each byte to the char with the
        // same low 8 bits and a zero high byte.
        out[0] = new String(decoded, 0);
    }

    static void initTable() {
        encodedTable = new byte[]{};
        // Also sets DEFAULT_FLAG; this runs after its field initializer, so the value of 0 is
        // replaced by 117 once the class is initialized.
        DEFAULT_FLAG = 117;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged
        // whatever its type; the RuntimeException return type only lets callers write throw
        // sneakyThrow(x).
        throw (T) thrown;
    }
}
