/*
 * Gathers SDK and device details into human-readable strings. getDetail joins phone model, heap
 * limit, screen metrics, OS release, the cached user and app ids, the host app version and fixed
 * SDK version data into one multi-line report. The app version comes from getPackageInfo and
 * getVersionName, which resolve class and member names at runtime through decodeString and
 * decryptString and call them by reflection. A null context or a null PackageInfo yields the
 * fallback "1.0.0". Everything is static, so all methods share the class's static fields and there
 * is no instance state.
 */
package com.quariria.key.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import com.lorrivel.BlockCipher;
import com.quariria.key.cache.AccountCacheManager;

public class SDKInfo {
//start of obfuscation
    private static int controlState = 1;
    private static int controlSeed;
    /**
     * Delta table read by decodeString; getPackageName also reads entry 38, its last element,
     * directly as a seed, so the array needs at least 39 entries.
     */
    private static byte[] encodedBytes;
    /**
     * Base key for decryptString, which reads 18 entries of a clone and never writes to this
     * array.
     */
    private static int[] cipherKey;
    /**
     * Used once, masked with 1 to give the seed byte 1 in getPackageName.
     */
    public static final int BYTE_MASK = 255;
    static {
        // Runs in the static initializer so cipherKey is set before any decryptString call clones
        // it; cloning a null array would throw.
        initCipherKey();
        // Must be assigned here, before any method that decodes names runs, because decodeString
        // indexes this table on every step.
        encodedBytes = new byte[]{74, 49, 72, -91, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        int step = controlSeed + 43;
        controlState = step % 128;
        if (step % 2 == 0) {
            int trap = 67 / 0;
        }
    }
//end of obfuscation
    public static QuaririaSDKVersion getSDKVersion(@NonNull Context context) {
        // A new object is built on every call from fixed values, so callers never share one
        // instance; getDetail calls this three times and reads one field from each.
        QuaririaSDKVersion version = new QuaririaSDKVersion();
        version.setVersion("3.0.0");
        version.setCommitId("65d4b552a");
        version.setReleaseDate("20261110-17:48");
        //start of obfuscation
        int step = controlSeed + 21;
        controlState = step % 128;
        if (step % 2 == 0) {
            int trap = 49 / 0;
        }
        // end of obfuscation

        return version;
    }

    /**
     * Appends labels and values in a fixed order, with a newline after each value except the
     * display metrics, whose string carries its own.
     */
    public static String getDetail(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("基本信息：");
        sb.append("\n");
        sb.append("手机型号 = ");
        sb.append(getPhoneModel());
        sb.append("\n");
        sb.append("应用可用内存 = ");
        sb.append(getAllowMemorySize());
        sb.append("\n");
        sb.append("手机分辨率 = ");
        // When context is not an Activity this string is empty and has no newline, so the next
        // label lands on the same line, e.g. "手机分辨率 = 系统版本 = 14".
        sb.append(getDisplayMetrics(context));
        sb.append("系统版本 = ");
        sb.append(getSystemVersion());
        sb.append("\n");
        sb.append("UserId = ");
        // User and app ids are read from the shared account cache at call time, so the report
        // reflects whatever account is cached then.
        sb.append(AccountCacheManager.getInstance().getUserId());
        sb.append("\n");
        sb.append("AppId = ");
        sb.append(AccountCacheManager.getInstance().getAppId());
        sb.append("\n");
        sb.append("应用版本 = ");
        sb.append(getFullAppVersion(context));
        sb.append("\n");
        sb.append("SDK版本 = ");
        // Each of these three lines builds a separate version object; the values match because
        // they are fixed constants.
        sb.append(getSDKVersion(context).getVersion());
        sb.append("\n");
        sb.append("SDK构建日期 = ");
        sb.append(getSDKVersion(context).getReleaseDate());
        sb.append("\n");
        sb.append("SDK构建commitID = ");
        sb.append(getSDKVersion(context).getCommitId());
        sb.append("\n");
        String str = sb.toString();
        // start of obfuscation
        int step = controlState + 37;
        controlSeed = step % 128;
        if ((step % 2 != 0 ? '=' : 'M') == '=') {
            throw null;
        }
        return str;
        // end of obfuscation
    }

    /**
     * A null context returns a fixed package name before any reflection runs.
     */
    private static String getPackageName(Context context) {
        //start of obfuscation
        int step = controlSeed + 81;
        controlState = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
            if (context == null) {
                return "com.quariria";
            }
        } else if (context == null) {
            return "com.quariria";
        }
        step = controlSeed + 5;
        controlState = step % 128;
        try {
            byte b = (byte) (BYTE_MASK & 1);
            byte b2 = encodedBytes[38];
            Object[] className = new Object[1];
            // The three seed bytes set where decodeString starts in the table, how long the name
            // is and its first value; the result is loaded as a class.
            decodeString(b, b2, (byte) (b2 + 1), className);
            Class<?> cls = Class.forName((String) className[0]);
            byte b3 = encodedBytes[38];
            byte b4 = encodedBytes[38];
            Object[] methodName = new Object[1];
            // A second decode with the seeds rearranged yields a method name, which is invoked
            // with no arguments on context itself; its result is cast to String.
            decodeString(b3, (byte) (b3 + 1), b4, methodName);
            return (String) cls.getMethod((String) methodName[0], (Class<?>[]) null).invoke(context, (Object[]) null);
        } catch (Throwable e) {
            // unwrap reflection failures to their real cause
            Throwable cause = e.getCause();
            // Reflection wraps exceptions thrown by the invoked method, so the cause is thrown
            // instead when one exists; rethrowUnchecked lets checked causes pass without a throws
            // clause.
            if (cause != null) {
                throw rethrowUnchecked(cause);
            }
            throw rethrowUnchecked(e);
        }
        //end of obfuscation
    }

    /**
     * Falls back to "1.0.0" for a null context or when no PackageInfo can be obtained.
     */
    private static String getVersionName(Context context) {
        //start of obfuscation
        int step = controlState + 85;
        controlSeed = step % 128;
        if (step % 2 != 0) {
            int trap = 85 / 0;
            if (context == null) {
                return "1.0.0";
            }
        } else if (context == null) {
            return "1.0.0";
        }
        step = controlState + 117;
        controlSeed = step % 128;
        // getPackageInfo runs twice, once for the null check and once for the value, so on success
        // the package-manager lookup happens twice.
        if (getPackageInfo(context) != null) {
            PackageInfo packageInfo = getPackageInfo(context);
            try {
                int[] classData = {-193232919, -1859449909, -1290013910, 1176227717, 1587034091, -2036979300, 1278665469,
                        -1996378739, -1293674022, -333125903, -1950861606, 1994055547, 515459108, -295628838, 188358386,
                        345042069};
                int classLength = TextUtils.indexOf("", '0', 0, 0) + 31;
                Object[] className = new Object[1];
                // The 16 ints decrypt to a 32-char buffer, of which only the first classLength
                // characters form the class name.
                decryptString(classData, classLength, className);
                Class<?> cls = Class.forName(((String) className[0]).intern());
                int[] fieldData = {787742105, 876153200, -1909779467, 359595664, 1516738305, 151478435};
                int fieldLength = 11 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                Object[] fieldName = new Object[1];
                decryptString(fieldData, fieldLength, fieldName);
                // Reads the named public field from packageInfo by reflection and casts it to
                // String; a failure here propagates unchecked instead of falling back to "1.0.0".
                String str = (String) cls.getField(((String) fieldName[0]).intern()).get(packageInfo);
                int next = controlSeed + 77;
                controlState = next % 128;
                if (next % 2 == 0) {
                    int trap = 84 / 0;
                }
                return str;
            } catch (Throwable e) {
                throw rethrowUnchecked(e);
            }
        }
        return "1.0.0";
        //end of obfuscation
    }

    /**
     * Returns Build.VERSION.RELEASE, the user-visible Android release string such as "14".
     */
    private static String getSystemVersion() {
        //start of obfuscation
        String str = "";
        int i = controlState + 93;
        controlSeed = i % 128;
        if (i % 2 != 0) {
            str = Build.VERSION.RELEASE;
            int trap = 19 / 0;
        } else {
            str = Build.VERSION.RELEASE;
        }
        return str;
        //end of obfuscation
    }

    /**
     * Reads Build.MODEL, the end-user device model name.
     */
    public static String getPhoneModel() {
        //start of obfuscation
        int step = controlState + 101;
        controlSeed = step % 128;
        String str = Build.MODEL;
        step = controlState + 81;
        controlSeed = step % 128;
        if (step % 2 == 0) {
            return str;
        }
        throw null;
        //end of obfuscation
    }

    /**
     * Reads Build.BRAND; getDetail does not include it in the report.
     */
    public static String getPhoneBrand() {
        //start of obfuscation
        int step = controlState + 53;
        controlSeed = step % 128;
        String str = Build.BRAND;
        step = controlState + 67;
        controlSeed = step % 128;
        if (step % 2 == 0) {
            return str;
        }
        int trap = 92 / 0;
        return str;
        //end of obfuscation
    }

    /**
     * Returns null instead of throwing when any Exception occurs during the lookup, after printing
     * its stack trace; an Error rethrown by the inner handler is not caught by the outer one and
     * propagates.
     */
    private static PackageInfo getPackageInfo(Context context) {
        //start of obfuscation
        PackageInfo packageInfo = null;
        try {
            // A null context fails here with NullPointerException, which the outer catch turns
            // into a null result.
            PackageManager packageManager = context.getPackageManager();
            String packageName = getPackageName(context);
            try {
                Object[] args = new Object[2];
                // The arguments are the package name and a flags value of 0, matching the (String,
                // int) signature looked up below.
                args[1] = 0;
                args[0] = packageName;
                int[] classData = {-193232919, -1859449909, -1290013910, 1176227717, 1587034091, -2036979300,
                        1278665469, -1996378739, -1293674022, -333125903, -1950861606, 1994055547, 1564186688,
                        1926434651, 1202335503, -1091968258, -344323616, -1457381604};
                int classLength = 33 - View.getDefaultSize(0, 0);
                Object[] className = new Object[1];
                // The 18 ints decrypt to a 36-char buffer, cut to classLength characters.
                decryptString(classData, classLength, className);
                Class<?> cls = Class.forName(((String) className[0]).intern());
                int[] methodData = {1957116858, -234870613, -1950861606, 1994055547, 515459108, -295628838, 188358386,
                        345042069};
                long threadTime = SystemClock.currentThreadTimeMillis();
                // The comparison term is 1 for any thread time of zero or more, giving 14
                // characters from the 16-char buffer of the eight method ints.
                int methodLength = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 13;
                Object[] methodName = new Object[1];
                decryptString(methodData, methodLength, methodName);
                // Invokes the resolved (String, int) method on packageManager; a failure inside it
                // arrives wrapped and is unwrapped below.
                packageInfo = (PackageInfo) cls.getMethod(((String) methodName[0]).intern(), String.class, int.class)
                        .invoke(packageManager, args);
            } catch (Throwable e) {
                // unwrap reflection failures to their real cause
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw rethrowUnchecked(cause);
                }
                throw rethrowUnchecked(e);
            }
            int i = controlState + 75;
            controlSeed = i % 128;
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }
        int i2 = controlSeed + 23;
        controlState = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
        return packageInfo;
        // end of obfuscation

    }


    private static String getAllowMemorySize() {
        // Reports Runtime.maxMemory, the heap limit for this process, in whole kilobytes:
        // 268435456 bytes becomes "262144KB", and the division truncates.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        StringBuilder sb = new StringBuilder();
        sb.append(maxMemory);
        sb.append("KB");
        String str = sb.toString();
        //start of obfuscation
        int i = controlState + 39;
        controlSeed = i % 128;
        if (!(i % 2 == 0)) {
            return str;
        }
        return str;
        // end of obfuscation
    }

    private static String getDisplayMetrics(Context context) {
        //start of obfuscation
        int i = controlState + 29;
        controlSeed = i % 128;
        // Only an Activity gives access to a window manager here, so any other context, including
        // null, yields an empty string.
        if (!(i % 2 != 0 ? context instanceof Activity : context instanceof Activity)) {
            String str = "";
            int i2 = controlState + 119;
            controlSeed = i2 % 128;
            int i3 = i2 % 2;
            return str;
        }
        // end of obfuscation
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        // Formats width x height, dpi and density: 1080, 2400, 440 and 2.75 give "1080x2400_dpi =
        // 440_dp = 2.75" plus a newline.
        StringBuilder sb = new StringBuilder();
        sb.append(widthPixels);
        sb.append("x");
        sb.append(heightPixels);
        sb.append("_dpi = ");
        sb.append(displayMetrics.densityDpi);
        sb.append("_dp = ");
        sb.append(displayMetrics.density);
        sb.append("\n");
        return sb.toString();
    }

    private static String getFullAppVersion(Context context) {
        // Wraps the version name with a fixed patch marker, e.g. a null context gives
        // "Version:1.0.0_Patch:***".
        StringBuilder sb = new StringBuilder();
        sb.append("Version:");
        sb.append(getVersionName(context));
        sb.append("_Patch:***");

        String sb2 = sb.toString();
        // start of obfuscation
        int i = controlSeed + 5;
        controlState = i % 128;
        if (!(i % 2 != 0)) {
            return sb2;
        }

        return sb2;
        // end of obfuscation
    }
    //start of obfuscation
    private static void decryptString(int[] arr, int n, Object[] obj) {
        String result;
        // Locks on BlockCipher.lock because blockIndex, left and right are static fields of
        // BlockCipher that every caller shares.
        synchronized (BlockCipher.lock) {
            final char[] buffer = new char[4];
            // Two chars come out per input int, so arr must have an even length and n must not
            // exceed 2 × arr.length; otherwise the indexing or the String constructor throws.
            final char[] out = new char[arr.length << 1];
            // Works on a clone, so the per-block key scheduling never alters the static cipherKey.
            final int[] key = (int[]) cipherKey.clone();
            BlockCipher.blockIndex = 0;
            while (BlockCipher.blockIndex < arr.length) {
                // Each pair of ints forms one 64-bit block of two 32-bit halves; since char is
                // unsigned, splitting into chars and rejoining rebuilds the same int bits.
                buffer[0] = (char) (arr[BlockCipher.blockIndex] >> 16);
                buffer[1] = (char) arr[BlockCipher.blockIndex];
                buffer[2] = (char) (arr[BlockCipher.blockIndex + 1] >> 16);
                buffer[3] = (char) arr[BlockCipher.blockIndex + 1];
                BlockCipher.left = (buffer[0] << '\u0010') + buffer[1];
                BlockCipher.right = (buffer[2] << '\u0010') + buffer[3];
                BlockCipher.scheduleKeys(key);
                // Sixteen rounds: the left half is XORed with round key j, the right half with
                // roundFunction of the new left, and then the halves swap.
                for (int j = 0; j < 16; ++j) {
                    BlockCipher.left ^= key[j];
                    BlockCipher.right ^= BlockCipher.roundFunction(BlockCipher.left);
                    final int k = BlockCipher.left;
                    BlockCipher.left = BlockCipher.right;
                    BlockCipher.right = k;
                }
                // Undoes the last swap, then XORs keys 16 and 17 into the halves, so all 18 key
                // entries are used for each block.
                final int j = BlockCipher.left;
                BlockCipher.left = BlockCipher.right;
                BlockCipher.right = j;
                BlockCipher.right ^= key[16];
                BlockCipher.left ^= key[17];
                final int[] keyRet = {BlockCipher.left, BlockCipher.right};
                buffer[0] = (char) (BlockCipher.left >>> 16);
                buffer[1] = (char) BlockCipher.left;
                buffer[2] = (char) (BlockCipher.right >>> 16);
                buffer[3] = (char) BlockCipher.right;
                BlockCipher.scheduleKeys(key);
                // Block k's four chars go to out[2k..2k+3], because blockIndex advances by two
                // ints per block.
                out[BlockCipher.blockIndex << 1] = buffer[0];
                out[(BlockCipher.blockIndex << 1) + 1] = buffer[1];
                out[(BlockCipher.blockIndex << 1) + 2] = buffer[2];
                out[(BlockCipher.blockIndex << 1) + 3] = buffer[3];
                BlockCipher.blockIndex += 2;
            }
            result = new String(out, 0, n);
        }
        obj[0] = result;
    }
    //end of obfuscation
    //start of obfuscation
    static void initCipherKey() {
        cipherKey = new int[]{1151769894, -1705259755, -1677062040, -872560156, -2002112732, 576618429, 105482684, 939874591, -955335048, 1699361127, 1716330365, -1141509986, -1621942522, 1164026463, -558573978, -45915186, -2132889276, 255501238};
    }
    //end of obfuscation
    //start of obfuscation
    private static void decodeString(byte indexSeed, byte lengthSeed, short valueSeed, Object[] objArr) {
        int step = controlState + 33;
        controlSeed = step % 128;
        byte[] result;
        int tableIndex;
        int position;
        int last;
        int value;
        byte[] table;
        // The even branch derives offset, length and first value linearly from the seeds, e.g.
        // indexSeed 1 gives offset 4 and lengthSeed 1 gives length 14.
        if (step % 2 == 0) {
            tableIndex = 26 - indexSeed * 22;
            int length = 23 - lengthSeed * 9;
            value = 103 - valueSeed * 6;
            table = encodedBytes;
            result = new byte[length];
            last = length - 1;
            position = 0;
            if (table == null) {
                value = last + tableIndex - 8;
                tableIndex++;
            }
        } else {
            tableIndex = indexSeed + 19 + 70;
            int length = 122 % (lengthSeed % 19);
            value = 98 % (valueSeed % 29);
            table = encodedBytes;
            result = new byte[length];
            last = length + 47;
            position = 1;
            if (table == null) {
                value = last + tableIndex - 8;
                tableIndex++;
            }
        }
        // Writes the current value at each position, then adds the next table entry minus 8, so
        // each byte is its predecessor plus a delta; the loop ends after writing position last.
        while (true) {
            result[position] = (byte) value;
            int next = position + 1;
            if (position == last) {
                // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to a
                // char with a zero high byte, so the bytes read as characters 0–255.
                String str = new String(result, 0);
                int i7 = controlState + 81;
                controlSeed = i7 % 128;
                objArr[0] = str;
                return;
            }
            value = value + table[tableIndex] - 8;
            tableIndex++;
            position = next;
        }
    }
    //end of obfuscation

    /**
     * Throws the given throwable without wrapping it, even when it is checked.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw rethrowUnchecked(e), so the
        // compiler sees that path end.
        throw (T) thrown;
    }
}
