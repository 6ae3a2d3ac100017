/*
 * Decides whether the wallet package is installed and new enough before any wallet service call is
 * made. checkWalletAvailable runs isWalletInstalled first, then isWalletVersionTooLow, and returns
 * the first failure as code 999 or 1000, or code 0 with "success". Both checks reach
 * PackageManager methods and PackageInfo fields by reflection, using class, method and field names
 * that decodeString builds at run time from int arrays. The static guardCounter and guardIndex are
 * rewritten by every method, so some branches depend on the calls made before. Checked exceptions
 * thrown inside the reflective calls leave unchanged through rethrow.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.walletapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.lorrivel.BlockCipher;

/**
 * 钱包检查类，可以检查钱包是否已经安装了、版本可以支持
 */
public final class WalletChecker {

    /**
     * Each method adds a constant to one counter and stores the sum modulo 128 in the other, so
     * both stay within 0..127; they start at 0 and 1.
     */
    private static int guardCounter;
    private static int guardIndex = 1;
    // Round keys for decodeString (placeholder values)
    private static int[] cipherKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


    /**
     * 检查钱包是否已经安装，如果已经安装，则检查它的版本是否可以支持
     */
    public static ApiResult checkWalletAvailable(Context context) {
        int step = guardIndex + 123;
        guardCounter = step % 128;
        int parity = step % 2;
        // Installation is tested first because a missing package makes the version lookup fail
        // with version 0, which would otherwise be reported as 1000 instead of 999.
        if (!isWalletInstalled(context)) {
            return new ApiResult(999, "钱包未安装");
        }

        if (isWalletVersionTooLow(context)) {
            return new ApiResult(1000, "钱包版本低");
        }
        ApiResult result = new ApiResult(0, "success");
        int nextStep = guardIndex + 19;
        guardCounter = nextStep % 128;
        if ((nextStep % 2 != 0 ? 55 : 81) != 81) {
            try {
                int crash = 20 / 0;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    /**
     * 检查钱包是否已经安装
     */
    private static boolean isWalletInstalled(Context context) {
        // The whole body is wrapped so that any Throwable, checked ones from the reflective calls
        // included, leaves through rethrow without being declared.
        try {
            int step = guardCounter + 65;
            guardIndex = step % 128;
            if ((step % 2 == 0 ? 65 : 82) != 65) {
                // Whichever parity branch is taken, a null context makes the method return false
                // before getPackageManager is reached.
                if ((context == null ? 44 : 55) == 44) {
                    return false;
                }
            } else {
                int nullMarker;
                try {
                    int length = ((Object[]) null).length;
                    nullMarker = context == null ? 68 : 3;
                } catch (Throwable e) {
                    throw e;
                }
                if (nullMarker == 68) {
                    return false;
                }
            }
            // notInstalled is left when the lookup returns null; lookupFailed is left with failure
            // set when NameNotFoundException is raised, and failure is then printed. Both exits
            // end at a false return.
            notInstalled: {
                Throwable failure;
                lookupFailed: {
                    PackageManager packageManager;
                    try {
                        // Java rejects catching a checked exception that the try body cannot
                        // throw; this unreachable throw makes the catch of NameNotFoundException
                        // below legal.
                        if (false) {
                            throw (PackageManager.NameNotFoundException) null;
                        }
                        packageManager = context.getPackageManager();
                    } catch (PackageManager.NameNotFoundException managerException) {
                        failure = managerException;
                        break lookupFailed;
                    }
                    int lookupStep = guardCounter + 73;
                    guardIndex = lookupStep % 128;
                    int lookupParity = lookupStep % 2;
                    int found;
                    try {
                        // Arguments for a reflected (String, int) method: the wallet package name
                        // and a flags value of 0.
                        Object[] method_args_arr = new Object[2];
                        method_args_arr[1] = 0;
                        method_args_arr[0] = "com.miui.tsmclient";
                        int[] encryptedClass = {-1129355686, -1352525314, 924046819, -966518592, -655177759, -811018258,
                                -1072809344, 1222314172, 1370233166, 1184403020, -1131727626, -1808002181, -1125706301,
                                -1547772656, -145575321, 685135868, 2008040467, 1358967592};
                        long cpuTime = android.os.Process.getElapsedCpuTime();
                        // The length is 32 plus the sign of the process CPU time: 33 once the
                        // process has used CPU time, 32 when it reports zero.
                        int classLength = (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 32;
                        Object[] decodedClass = new Object[1];
                        // decodeString writes its result into decodedClass[0]; the array serves as
                        // an out parameter.
                        decodeString(encryptedClass, classLength, decodedClass);
                        Class<?> managerClass = Class.forName(((String) decodedClass[0]).intern());
                        int[] encryptedMethod = {-297434829, -2049211482, -1131727626, -1808002181, 1392782064,
                                1688808371, -1295688571, -1930062447};
                        // View.resolveSize(0, 0) returns the size 0 for an unspecified measure
                        // spec, so 14 of the 16 decoded chars are kept.
                        int methodLength = 14 - View.resolveSize(0, 0);
                        Object[] decodedMethod = new Object[1];
                        decodeString(encryptedMethod, methodLength, decodedMethod);
                        // Marker 24 means the reflected call returned an object for the package,
                        // and 81 means it returned null.
                        found = managerClass.getMethod(((String) decodedMethod[0]).intern(), String.class, int.class)
                                .invoke(packageManager, method_args_arr) != null ? 24 : 81;
                    } catch (Throwable invokeException) {
                        try {
                            // Method.invoke wraps exceptions in an InvocationTargetException, so
                            // the cause is rethrown to let a NameNotFoundException reach the catch
                            // below; anything else goes out through rethrow.
                            Throwable cause = invokeException.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw invokeException;
                        } catch (PackageManager.NameNotFoundException name_not_found_exception) {
                            failure = name_not_found_exception;
                            break lookupFailed;
                        }
                    }
                    // A null lookup result skips the stack trace print and goes straight to
                    // returning false.
                    if (found != 24) {
                        break notInstalled;
                    }
                    return true;
                }
                // NameNotFoundException is only printed; the method still returns false.
                failure.printStackTrace();
            }
            int endStep = guardCounter + 17;
            guardIndex = endStep % 128;
            if ((endStep % 2 == 0 ? 0 : 1) != 1) {
                try {
                    int length = ((Object[]) null).length;
                    return false;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return false;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * 检查钱包的版本是否可以支持
     *
     * @param context 上下文
     */
    private static boolean isWalletVersionTooLow(Context context) {
        try {
            // With a null context the answer depends only on guardIndex: for example guardIndex 1
            // gives step 8, which is even, so the method returns true, while an odd step returns
            // false.
            if (context == null) {
                int step = guardIndex + 7;
                guardCounter = step % 128;
                return (step % 2 != 0 ? 0 : 1) == 1;
            }

            // Stays 0 when any lookup fails, and 0 falls under the threshold below, so a failure
            // reads as too low.
            long version_code = 0L;
            versionRead: {
                Throwable failure;
                lookupFailed: {
                    PackageInfo package_info;
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        int fallbackMarker;
                        try {
                            Object[] method_args_arr = new Object[2];
                            // The wallet package name goes with an int flags value of 16384.
                            method_args_arr[1] = 16384;
                            method_args_arr[0] = "com.miui.tsmclient";
                            int[] encryptedClass = {-1129355686, -1352525314, 924046819, -966518592, -655177759,
                                    -811018258, -1072809344, 1222314172, 1370233166, 1184403020, -1131727626,
                                    -1808002181, -1125706301, -1547772656, -145575321, 685135868, 2008040467,
                                    1358967592};
                            long cpuTime = android.os.Process.getElapsedCpuTime();
                            // As in isWalletInstalled, the length is 32 plus the sign of CPU time.
                            int classLength = (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 32;
                            Object[] decodedClass = new Object[1];
                            decodeString(encryptedClass, classLength, decodedClass);
                            Class<?> managerClass = Class.forName(((String) decodedClass[0]).intern());
                            int[] encryptedMethod = {-297434829, -2049211482, -1131727626, -1808002181, 1392782064,
                                    1688808371, -1295688571, -1930062447};
                            // For any thread id below 4194304 the shift gives 0 and the decoded
                            // name keeps 14 chars.
                            int tidShift = android.os.Process.myTid() >> 22;
                            // Set to 14 only after the class lookup succeeds; the SDK test below
                            // compares it with 93, and since 14 is never 93, SDK 28 and above
                            // always takes the getLongVersionCode path.
                            fallbackMarker = 14;
                            Object[] decodedMethod = new Object[1];
                            decodeString(encryptedMethod, 14 - tidShift, decodedMethod);
                            package_info = (PackageInfo) managerClass
                                    .getMethod(((String) decodedMethod[0]).intern(), String.class, int.class)
                                    .invoke(packageManager, method_args_arr);
                        } catch (Throwable invokeException) {
                            // Unwraps the InvocationTargetException so that a
                            // NameNotFoundException from the reflected call reaches the outer
                            // catch.
                            Throwable cause = invokeException.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw invokeException;
                        }
                        // 高版本的安卓系统提供了新api而弃用了老api，视安卓版本采用新老api来确保本机的安卓版本适配
                        if ((Build.VERSION.SDK_INT < 28 ? 93 : fallbackMarker) != 93) {
                            version_code = package_info.getLongVersionCode();
                            break versionRead;
                        }
                    } catch (PackageManager.NameNotFoundException name_not_found_exception) {
                        // A package that cannot be found leaves version_code at 0; after the stack
                        // trace is printed the result is true.
                        failure = name_not_found_exception;
                        break lookupFailed;
                    }
                    int fieldStep = guardIndex + 107;
                    guardCounter = fieldStep % 128;
                    int fieldParity = fieldStep % 2;
                    try {
                        // This unreachable throw lets the catch of the checked
                        // NameNotFoundException below compile.
                        if (false) {
                            throw (PackageManager.NameNotFoundException) null;
                        }
                        int[] encryptedInfoClass = {-1129355686, -1352525314, 924046819, -966518592, -655177759,
                                -811018258, -1072809344, 1222314172, 1370233166, 1184403020, -1131727626, -1808002181,
                                1392782064, 1688808371, -1295688571, -1930062447};
                        // getPackedPositionChild(0L) returns -1 because a packed position of 0 is
                        // a group, so 30 of the 32 decoded chars are kept.
                        int infoClassLength = ExpandableListView.getPackedPositionChild(0L) + 31;
                        Object[] decodedInfoClass = new Object[1];
                        decodeString(encryptedInfoClass, infoClassLength, decodedInfoClass);
                        Class<?> infoClass = Class.forName(((String) decodedInfoClass[0]).intern());
                        int[] encryptedField = {-208767759, -619728557, -1366619251, -712852177, 1661146490, 755859627};
                        long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                        // The zoom controls timeout is positive, giving 11 of the 12 decoded
                        // chars.
                        int fieldLength = (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) + 10;
                        Object[] decodedField = new Object[1];
                        decodeString(encryptedField, fieldLength, decodedField);
                        // The field is read as an int and widened to long.
                        version_code = infoClass.getField(((String) decodedField[0]).intern()).getInt(package_info);
                        break versionRead;
                    } catch (PackageManager.NameNotFoundException fieldException) {
                        failure = fieldException;
                    }
                }
                failure.printStackTrace();
            }

            // Version codes up to and including 615 are too low: 615 returns true and 616 returns
            // false.
            if ((version_code <= 615L ? 1 : 0) != 0) {
                int step = guardIndex + 47;
                guardCounter = step % 128;
                int parity = step % 2;
                return true;
            }
            return false;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Decodes encryptedInts two at a time as 64-bit blocks, running 16 rounds of the BlockCipher
     * round function and then two final key XORs. Each int yields two chars, and the first length
     * chars are stored as a String in ret_container[0]. length must not exceed twice the array
     * length, and the array length must be even because each step reads index and index + 1.
     */
    private static void decodeString(int[] encryptedInts, int length, Object[] ret_container) {
        // left, right and index are static fields of BlockCipher, so the lock keeps concurrent
        // decodes from overwriting each other's state.
        synchronized (BlockCipher.lock) {
            String decryptedString = "";

            char[] SIXTEEN_CHAR_BLOCK = new char[4];

            char[] intermediateDecryptedStr = new char[encryptedInts.length << 1];
            // transformKeys gets this per-call copy and never cipherKey itself.
            int[] roundKeys = (int[]) cipherKey.clone();
            BlockCipher.index = 0;
            while (BlockCipher.index < encryptedInts.length) {
                // Each int is split into its high and low 16-bit chars; the sum below rebuilds the
                // same 32-bit value in left and right.
                SIXTEEN_CHAR_BLOCK[0] = (char) (encryptedInts[BlockCipher.index] >> 16);
                SIXTEEN_CHAR_BLOCK[1] = (char) (encryptedInts[BlockCipher.index]);
                SIXTEEN_CHAR_BLOCK[2] = (char) (encryptedInts[BlockCipher.index + 1] >> 16);
                SIXTEEN_CHAR_BLOCK[3] = (char) (encryptedInts[BlockCipher.index + 1]);
                BlockCipher.left = (SIXTEEN_CHAR_BLOCK[0] << 16) + SIXTEEN_CHAR_BLOCK[1];
                BlockCipher.right = (SIXTEEN_CHAR_BLOCK[2] << 16) + SIXTEEN_CHAR_BLOCK[3];
                BlockCipher.transformKeys(roundKeys);
                int i = 0;
                // Sixteen rounds: left is XORed with roundKeys[i], right takes the round function
                // of left XORed into it, and the halves are swapped.
                while (i < 16) {
                    BlockCipher.left ^= roundKeys[i];
                    BlockCipher.right = BlockCipher.roundFunction(BlockCipher.left) ^ BlockCipher.right;
                    int tmp1 = BlockCipher.left;
                    BlockCipher.left = BlockCipher.right;
                    BlockCipher.right = tmp1;
                    i += 1;
                }
                // Swap integers
                int tmp = BlockCipher.left;
                BlockCipher.left = BlockCipher.right;
                BlockCipher.right = tmp;
                // Apply the last two round keys
                BlockCipher.right = BlockCipher.right ^ roundKeys[16];
                BlockCipher.left = BlockCipher.left ^ roundKeys[17];
                tmp = BlockCipher.left;
                int tmp2 = BlockCipher.right;
                // After the final swap, left and right hold the decoded high and low 32 bits of
                // the block.
                int[] decryptedPair = new int[]{tmp, tmp2};

                // Store the decoded 64 bits as four chars
                SIXTEEN_CHAR_BLOCK[0] = (char) (decryptedPair[0] >>> 16);
                SIXTEEN_CHAR_BLOCK[1] = (char) (decryptedPair[0]);
                SIXTEEN_CHAR_BLOCK[2] = (char) (decryptedPair[1] >>> 16);
                SIXTEEN_CHAR_BLOCK[3] = (char) decryptedPair[1];
                // transformKeys runs twice per block, once before the rounds and once after, so
                // each block is decoded with a different key state.
                BlockCipher.transformKeys(roundKeys);
                // Block k, which starts at int index 2k, fills chars 4k..4k+3; for example, index
                // 2 writes chars 4 to 7.
                intermediateDecryptedStr[BlockCipher.index << 1] = SIXTEEN_CHAR_BLOCK[0];
                intermediateDecryptedStr[(BlockCipher.index << 1) + 1] = SIXTEEN_CHAR_BLOCK[1];
                intermediateDecryptedStr[(BlockCipher.index << 1) + 2] = SIXTEEN_CHAR_BLOCK[2];
                intermediateDecryptedStr[(BlockCipher.index << 1) + 3] = SIXTEEN_CHAR_BLOCK[3];
                BlockCipher.index += 2;

            }
            // Trailing chars beyond length are dropped; for example, 18 ints give 36 chars, of
            // which 32 or 33 are kept.
            decryptedString = new String(intermediateDecryptedStr, 0, length);
            ret_container[0] = decryptedString;
        }
    }

    /**
     * Casting to the type variable T lets a checked Throwable be thrown without being declared.
     * The RuntimeException return type only lets callers write throw rethrow(e); the method never
     * returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
