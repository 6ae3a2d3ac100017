/*
 * Derives a secret key string for the running Android app and caches it in a static field.
 * getSecretKey hashes the app's first signing certificate, which it reaches through reflective
 * package-manager calls, and turns the digest into an uppercase hex string. Its first 16
 * characters become an AES key, used with an all-zero IV to decrypt a hex ciphertext taken from a
 * built-in table or from the application's meta-data. The class and method names for the
 * reflective calls are rebuilt at run time by decodeBytes and decodeString from encodedData and
 * xorSeed. The static counters branchCounter and branchState are rewritten by nearly every method,
 * and their parity picks some branches, so they carry state between calls without any locking.
 */
package com.quariria.key.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.lorrivel.CounterState;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.util.encoders.Hex;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.spec.SecretKeySpec;

@Deprecated
public class SecretKeyHelper {
    /**
     * Table that decodeBytes reads by position: three bytes from it give a string's length, start
     * offset and first value, and later bytes are running deltas.
     */
    private static byte[] encodedData;
    /**
     * Set only by initEncodedData, to 30877 or 166 depending on the parity of branchState + 37.
     */
    public static int encodedDataMarker = 0;
    /**
     * Each update of this and branchState takes a nonnegative value plus a positive constant
     * modulo 128, so both stay in 0..127.
     */
    private static int branchCounter = 1;
    /**
     * Mask applied by decodeString; the result is cast to char, so only the low 16 bits of the XOR
     * reach the decoded characters.
     */
    private static long xorSeed;

    /**
     * Cache for getSecretKey; once it is non-empty, later calls return it without touching the
     * package manager again.
     */
    private static String sdkSecretKey;

    /**
     * All sixteen bytes are zero, so every decryption uses the same IV and the output depends only
     * on the key and the ciphertext.
     */
    private static final byte[] iv; //AES密钥向量，16位

    /**
     * Maps the first 10 hex characters of the signature digest to a hex ciphertext; getSecretKey
     * checks it before falling back to the meta-data.
     */
    private static final HashMap<String, String> secretKeyList;

    private static int branchState;

    static {
        // Runs before initEncodedData. At class load branchState is still 0, which fixes the
        // branch that initEncodedData takes.
        initXorSeed();
        initEncodedData();
        iv = new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0
        };

        secretKeyList = new HashMap<>();
        // Repeated puts with an equal key overwrite each other, so the map ends up with a single
        // entry.
        secretKeyList.put("", "");
        secretKeyList.put("", "");
        secretKeyList.put("", "");
        // After initEncodedData has set branchCounter to 37, this gives (37 + 35) % 128 = 72 for
        // branchState.
        int i = branchCounter + 35;
        branchState = i % 128;
    }

    /**
     * 解密-主逻辑
     */
    public static boolean initSecretKey(Context context) {
        int i = branchState + 67;
        branchCounter = i % 128;
        // Returns true only when getSecretKey yields a non-empty key that also passes the prefix
        // test; because of the cache, later calls reuse the same key.
        String secretKey = getSecretKey(context);
        if (!TextUtils.isEmpty(secretKey) && secretKey.startsWith("")) {
            int i2 = branchCounter + 33;
            branchState = i2 % 128;
            return true;
        }
        int i2 = branchState + 121;
        branchCounter = i2 % 128;
        return false;
    }

    /**
     * Returns the cached key, or computes it from the signature digest and caches it. Returns ""
     * without caching when the digest string is empty or shorter than 16 characters.
     */
    public static String getSecretKey(Context context) {
        int i = branchCounter + 21;
        branchState = i % 128;
        if (i % 2 != 0) {
            boolean isEmpty = TextUtils.isEmpty(sdkSecretKey);
            // Opaque branch: the division always throws ArithmeticException
            int trap = 14 / 0;
            if (!isEmpty) {
                return sdkSecretKey;
            }
        } else if (!TextUtils.isEmpty(sdkSecretKey)) {
            return sdkSecretKey;
        }
        String message = getSignatureSHA256Str(context);
        // The substring calls below need at least 16 characters; a 32-byte digest gives 64 hex
        // characters.
        if (!TextUtils.isEmpty(message) && message.length() >= 16) {
            // The table is keyed by the first 10 characters. A missing or empty entry falls back
            // to the value read from the app's meta-data.
            String parameter = secretKeyList.get(message.substring(0, 10));
            if (TextUtils.isEmpty(parameter)) {
                parameter = getAppSecretKeyInfo(context);
                int i2 = branchCounter + 29;
                branchState = i2 % 128;
            }
            // The first 16 hex characters act as the key text, and the table or meta-data value is
            // the hex ciphertext.
            String secretKey = decrypt(message.substring(0, 16), parameter);
            // Whatever decrypt returns is cached, including the unchanged ciphertext it hands back
            // when a step fails.
            sdkSecretKey = secretKey;
            return secretKey;
        }
        return "";
    }

    /**
     * Hex digest of the app's first signing certificate, looked up through reflection.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private static String getSignatureSHA256Str(Context context) {
        // The outer catch hands any Throwable to rethrow unchanged, so checked exceptions that
        // escape the inner catches leave without being declared.
        try {
            PackageManager packageManager;
            Object packageName;
            try {
                packageManager = context.getPackageManager();
                try {
                    // Class and method names come from decodeBytes at fixed table positions. The
                    // no-argument method is invoked on the context, and its result becomes the
                    // first argument of the package-manager call below.
                    byte lengthKey = (byte) encodedData[66];
                    byte valueKey = (byte) encodedData[36];
                    Object[] className = new Object[1];
                    decodeBytes(lengthKey, (byte) 98, valueKey, className);
                    Class<?> contextClass = Class.forName((String) className[0]);
                    byte methodLengthKey = (byte) encodedData[49];
                    byte methodIndexKey = (byte) -encodedData[76];
                    byte methodValueKey = (byte) encodedData[79];
                    Object[] methodName = new Object[1];
                    decodeBytes(methodLengthKey, methodIndexKey, methodValueKey, methodName);
                    packageName = contextClass.getMethod((String) methodName[0], null).invoke(context, null);
                } catch (Throwable invocationError) {
                    // Method.invoke wraps failures in InvocationTargetException. Rethrowing the
                    // cause lets the catch below see the real type, so, for example, a
                    // NameNotFoundException makes the method return "".
                    Throwable cause = invocationError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw invocationError;
                }
            } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }
            int i = branchState + 31;
            branchCounter = i % 128;
            Object packageInfo;
            try {
                Object[] arguments = new Object[2];
                // The lookup is a (String, int) method called with the package name and flag 64.
                arguments[1] = 64;
                arguments[0] = packageName;
                // Key repeat timeouts below 65536 ms shift to 0, so the key is 64237.
                int classKey = 64237 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                Object[] className = new Object[1];
                decodeString("", classKey, className);
                Class<?> managerClass = Class.forName(((String) className[0]).intern());
                // Addition binds before the shift. Thread priorities lie in -20..19, so (p + 20)
                // >> 6 is 0 and the key is 28979.
                int methodKey = 28979 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                Object[] methodName = new Object[1];
                decodeString("", methodKey, methodName);
                packageInfo = managerClass.getMethod(((String) methodName[0]).intern(), String.class, int.class)
                        .invoke(packageManager, arguments);
            } catch (Throwable invocationError) {
                try {
                    Throwable cause = invocationError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw invocationError;
                } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    return "";
                }
            }
            byte[] byteArray;
            try {
                // combineMeasuredStates(0, 0) is 0 | 0, so the key is 35771.
                int infoClassKey = 35771 - View.combineMeasuredStates(0, 0);
                Object[] infoClassName = new Object[1];
                decodeString("", infoClassKey, infoClassName);
                Class<?> infoClass = Class.forName(((String) infoClassName[0]).intern());
                double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                // convertQuartSecToDecDegrees(0) is 0.0, its sign is 0, so the key is 62581.
                int fieldKey = 62581 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
                Object[] fieldName = new Object[1];
                decodeString("", fieldKey, fieldName);
                // Reads an array-valued field of the returned info object and keeps element 0. An
                // empty array throws ArrayIndexOutOfBoundsException, which only the outer catch
                // sees.
                Object sig = ((Object[]) infoClass.getField(((String) fieldName[0]).intern()).get(packageInfo))[0];
                byte[] signatureBytes;
                try {
                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    // elapsedRealtimeNanos is positive on a running device, so the key becomes
                    // 17497.
                    int signatureClassKey = 17498 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
                    Object[] signatureClassName = new Object[1];
                    decodeString("", signatureClassKey, signatureClassName);
                    signatureBytes = (byte[]) Class.forName(((String) signatureClassName[0]).intern()).getMethod("", null)
                            .invoke(sig, null);
                } catch (Throwable invocationError) {
                    Throwable cause = invocationError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw invocationError;
                }
                // Hashes the raw certificate bytes; an unknown algorithm name lands in the
                // NoSuchAlgorithmException catch and returns "".
                byteArray = MessageDigest.getInstance("").digest(signatureBytes);
            } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }
            StringBuilder hexValue = new StringBuilder();
            int length = byteArray.length;
            int index = 0;
            while (index < length) {
                // Masking with 0xff maps the signed byte to 0..255. For example, -1 gives "FF" and
                // 10 gives "A". Values below 16 give one digit and take the padding branch.
                String hex = Integer.toHexString(byteArray[index] & 0xff).toUpperCase(Locale.US);
                if (hex.length() == 1) {
                    int padState = branchCounter + 41;
                    branchState = padState % 128;
                    if (padState % 2 == 0) {
                        hexValue.append("");
                    } else {
                        hexValue.append("");
                        // Opaque branch: dereferences null and throws NullPointerException
                        ((SecretKeyHelper) null).callSuperHashCode();
                    }
                }
                hexValue.append(hex);
                index++;
                // Updated once per byte, so the parity seen by the padding branch changes from
                // byte to byte.
                int loopState = branchCounter + 105;
                branchState = loopState % 128;
            }
            return hexValue.toString();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * 解秘
     */
    private static String decrypt(String sharedSecret, String planText) {
        // sharedSecret supplies the key text and planText the hex ciphertext. Every failure after
        // the empty check returns planText unchanged rather than throwing.
        try {
            boolean isEmpty = TextUtils.isEmpty(planText);
            // Empty ciphertext yields "".
            if (isEmpty) {
                int i = branchState + 13;
                branchCounter = i % 128;
                if (i % 2 == 0) {
                    // Opaque branch: dereferences null and throws NullPointerException
                    ((SecretKeyHelper) null).callSuperHashCode();
                }
                return "";
            }
            Object cipher;
            SecretKeySpec ks;
            Object ivSpec;
            try {
                // Sixteen single-byte characters give a 16-byte key. The charset comes from the
                // literal passed here, and an unsupported name ends in the catch that returns
                // planText.
                byte[] keyBytes = sharedSecret.getBytes("");
                // getPackedPositionGroup(0L) is 0, so the key is 52489.
                int transformationKey = ExpandableListView.getPackedPositionGroup(0L) + 52489;
                Object[] transformationName = new Object[1];
                decodeString("", transformationKey, transformationName);
                String transformation = ((String) transformationName[0]).intern();
                try {
                    Object[] arguments = {transformation};
                    byte lengthKey = (byte) encodedData[12];
                    byte valueKey = (byte) encodedData[44];
                    Object[] className = new Object[1];
                    // The same decode arguments appear at all three cipher steps, so each step
                    // resolves the same class name.
                    decodeBytes(lengthKey, (byte) (lengthKey + 4), valueKey, className);
                    Class<?> cipherClass = Class.forName((String) className[0]);
                    byte methodLengthKey = (byte) (encodedData[19] - 1);
                    byte methodIndexKey = (byte) (encodedData[46] - 1);
                    byte methodValueKey = (byte) encodedData[79];
                    Object[] methodName = new Object[1];
                    decodeBytes(methodLengthKey, methodIndexKey, methodValueKey, methodName);
                    // Invoked as a static factory with a null receiver and the transformation
                    // string. The returned object is the cipher used by the init and final steps.
                    cipher = cipherClass.getMethod((String) methodName[0], String.class).invoke(null, arguments);
                } catch (Throwable invocationError) {
                    Throwable cause = invocationError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw invocationError;
                }
                ks = new SecretKeySpec(keyBytes, "AES");
                try {
                    Object[] arguments = {iv};
                    byte lengthKey = (byte) encodedData[44];
                    byte valueKey = (byte) encodedData[44];
                    Object[] className = new Object[1];
                    // Builds the parameter object reflectively through a constructor taking byte[]
                    // and passes it the zero IV.
                    decodeBytes(lengthKey, (byte) (lengthKey | 0x49), valueKey, className);
                    ivSpec = Class.forName((String) className[0]).getDeclaredConstructor(byte[].class).newInstance(arguments);
                } catch (Throwable invocationError) {
                    Throwable cause = invocationError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw invocationError;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return planText;
            }
            int i2 = branchState + 19;
            branchCounter = i2 % 128;
            try {
                // Mode 2 is Cipher.DECRYPT_MODE
                Object[] arguments = {2, ks, ivSpec};
                byte lengthKey = (byte) encodedData[12];
                byte valueKey = (byte) encodedData[44];
                Object[] className = new Object[1];
                decodeBytes(lengthKey, (byte) (lengthKey + 4), valueKey, className);
                Class<?> cipherClass = Class.forName((String) className[0]);
                byte methodLengthKey = (byte) encodedData[46];
                byte methodValueKey = (byte) encodedData[13];
                Object[] methodName = new Object[1];
                decodeBytes(methodLengthKey, (byte) 76, methodValueKey, methodName);
                // Initialises the cipher with (int, Key, AlgorithmParameterSpec). It must succeed
                // before the final call, which otherwise fails on an uninitialised cipher.
                cipherClass.getMethod((String) methodName[0], int.class, Key.class, AlgorithmParameterSpec.class)
                        .invoke(cipher, arguments);
            } catch (Throwable invocationError) {
                try {
                    Throwable cause = invocationError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw invocationError;
                } catch (Exception e) {
                    e.printStackTrace();
                    return planText;
                }
            }
            byte[] j;
            try {
                // Converts the hex text to bytes, two characters per byte. Malformed hex returns
                // planText.
                j = Hex.decode(planText);
            } catch (Exception e) {
                e.printStackTrace();
                return planText;
            }
            int i4 = branchState + 81;
            branchCounter = i4 % 128;
            byte[] descryptContent;
            try {
                Object[] arguments = {j};
                byte lengthKey = (byte) encodedData[12];
                byte valueKey = (byte) encodedData[44];
                Object[] className = new Object[1];
                decodeBytes(lengthKey, (byte) (lengthKey + 4), valueKey, className);
                Class<?> cipherClass = Class.forName((String) className[0]);
                byte methodLengthKey = (byte) (encodedData[32] + 1);
                byte methodIndexKey = (byte) encodedData[44];
                byte methodValueKey = (byte) encodedData[38];
                Object[] methodName = new Object[1];
                decodeBytes(methodLengthKey, methodIndexKey, methodValueKey, methodName);
                // One call with the whole byte[] processes all the ciphertext. A wrong key or bad
                // padding surfaces as an exception here and returns planText.
                descryptContent = (byte[]) cipherClass.getMethod((String) methodName[0], byte[].class).invoke(cipher, arguments);
            } catch (Throwable invocationError) {
                try {
                    Throwable cause = invocationError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw invocationError;
                } catch (Exception e) {
                    e.printStackTrace();
                    return planText;
                }
            }
            try {
                // The charset name is passed as a literal; an unsupported name is caught and
                // planText is returned.
                return new String(descryptContent, "");
            } catch (Exception e) {
                e.printStackTrace();
                return planText;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Reads the key from the application's meta-data.
     */
    private static String getAppSecretKeyInfo(Context context) {
        // customeKey keeps its initial value when any lookup step fails.
        try {
            int i = branchCounter + 21;
            branchState = i % 128;

            String customeKey = "";
            try {
                PackageManager pm = context.getPackageManager();
                int i2 = branchState + 69;
                branchCounter = i2 % 128;
                String packageName;
                try {
                    // Uses the same decode arguments as the package-name lookup in
                    // getSignatureSHA256Str, so both resolve the same method.
                    byte lengthKey = (byte) encodedData[66];
                    byte valueKey = (byte) encodedData[36];
                    Object[] className = new Object[1];
                    decodeBytes(lengthKey, (byte) 98, valueKey, className);
                    Class<?> contextClass = Class.forName((String) className[0]);
                    byte methodLengthKey = (byte) encodedData[49];
                    byte methodIndexKey = (byte) -encodedData[76];
                    byte methodValueKey = (byte) encodedData[79];
                    Object[] methodName = new Object[1];
                    decodeBytes(methodLengthKey, methodIndexKey, methodValueKey, methodName);
                    packageName = (String) contextClass.getMethod((String) methodName[0], null).invoke(context, null);
                } catch (Throwable invocationError) {
                    Throwable cause = invocationError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw invocationError;
                }
                // metaData is null when the app declares none. The resulting NullPointerException
                // is caught below, and the initial value is returned.
                customeKey = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString("", "");
            } catch (Exception e) {
                // Logs only the cause of the exception; for exceptions without a cause, the new
                // Throwable carries a null cause.
                LogUtils.e(SecretKeyHelper.class, new Throwable("", e.getCause()));
            }
            int i3 = branchCounter + 49;
            branchState = i3 % 128;
            return customeKey;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Decodes a character-encoded string by XOR with the index, the key and the seed.
     */
    private static void decodeString(String encodedString, int keyIndex, Object[] args) {
        // A null input leaves arr null, and the first arr.length read throws NullPointerException.
        char[] arr = encodedString != null ? encodedString.toCharArray() : null;
        String decoded;
        // counterA and counterB are static fields in CounterState used as loop variables. Holding
        // the lock keeps concurrent callers from overwriting each other's index and key.
        synchronized (CounterState.lock) {
            CounterState.counterB = keyIndex;
            char[] decodeStringArr = new char[arr.length];
            CounterState.counterA = 0;
            while (CounterState.counterA < arr.length) {
                // Each character is XORed with index times key and with the seed. For example,
                // index 3 with key 10 uses 30 ^ xorSeed, and the cast keeps the low 16 bits.
                decodeStringArr[CounterState.counterA] = (char) (int) (arr[CounterState.counterA]
                        ^ CounterState.counterA * CounterState.counterB ^ xorSeed);
                CounterState.counterA++;
            }
            decoded = new String(decodeStringArr);
        }
        // The method is void, so the decoded string is passed back through the first slot of args.
        args[0] = decoded;
    }

    static void initXorSeed() {
        xorSeed = -4889567397043198550L;
    }

    static void initEncodedData() {
        int i = branchState + 37;
        branchCounter = i % 128;
        int marker;
        // At class load branchState is 0, so i is 37. That is odd, so the comparison takes the
        // else arm: the marker is 166 and branchCounter becomes 37.
        if ((i % 2 == 0 ? 49 : 51) != 51) {
            encodedData = new byte[]{};
            marker = 30877;
        } else {
            encodedData = new byte[]{};
            marker = 166;
        }
        encodedDataMarker = marker;
    }

    /**
     * Builds a string from running deltas stored in the encoded data table.
     */
    private static void decodeBytes(byte lengthKey, byte indexKey, byte valueKey, Object[] args) {
        int i = branchCounter + 77;
        branchState = i % 128;
        // Each key is subtracted from a constant. For example, lengthKey 30 gives length 3,
        // valueKey 6 gives a first byte of 100, and deltas 3 and 5 then give 100, 101 and 104
        // after the minus-2 adjustment.
        int start = 102 - indexKey;
        int length = 33 - lengthKey;
        byte[] data = encodedData;
        int value = 106 - valueKey;
        // A zero length fails at result[0] with ArrayIndexOutOfBoundsException, and a negative one
        // throws NegativeArraySizeException.
        byte[] result = new byte[length];
        int last = length - 1;
        int position;
        int count;
        if (data == null) {
            int i2 = branchCounter + 107;
            branchState = i2 % 128;
            position = start + 1;
            value = start + last - 2;
            count = 0;
        } else {
            position = start;
            count = 0;
        }
        while (true) {
            result[count] = (byte) value;
            if (count == last) {
                // The hibyte-0 String constructor turns each byte into a char with a zero high
                // byte, so byte 100 becomes char 100.
                args[0] = new String(result, 0);
                return;
            }
            count++;
            // Reads length - 1 consecutive deltas from data, starting at the start offset.
            byte delta = data[position];
            position++;
            value = value + delta - 2;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int callSuperHashCode() {
        return super.hashCode();
    }
}
