/*
 * String helpers that fail softly. Numeric parsers return 0 on empty or malformed text instead of
 * throwing. Other helpers give fixed-width hex, compare dotted versions numerically, detect
 * MAC-like text and format with the default locale.
 */
package com.quariria.key.tools;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DKString {

    public static String captchaString(String str) {
        // Returns its argument unchanged.
        return str;
    }

    public static int toInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        int ret = 0;
        try {
            // Malformed text like "12a" or out-of-range values like "3000000000" are caught and
            // give 0, so a returned 0 can't be told from a real "0".
            ret = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static long toLong(String value) {
        long ret = 0;
        if (TextUtils.isEmpty(value)) {
            return ret;
        }
        try {
            ret = Long.valueOf(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static long toLong(String str, int radix) {
        long l = 0;
        if (str != null && str.length() != 0) {
            try {
                // The radix is applied as given: "ff" with radix 16 gives 255. Null or empty text
                // gives 0.
                l = Long.parseLong(str, radix);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return l;
    }

    public static double toDouble(String value) {
        double ret = 0;
        if (TextUtils.isEmpty(value)) {
            return ret;
        }
        try {
            ret = Double.valueOf(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static float toFloat(String value) {
        float ret = 0;
        if (TextUtils.isEmpty(value)) {
            return ret;
        }
        try {
            ret = Float.valueOf(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String longToHexString(long l, int length) {
        if (length <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append("0");
        }
        // Hex digits are lowercase and negative values produce 16 digits.
        String str2 = Long.toHexString(l);
        if (str2.length() > length) {
            // Overlong values keep their leading digits: 0x12345 with length 4 gives "1234".
            return str2.substring(0, length);
        }
        // Right-aligns into the zero-filled buffer: 0xAB with length 4 gives "00ab".
        sb.replace(length - str2.length(), length, str2);

        return sb.toString();
    }

    public static boolean equal(String origin, String target) {
        // An empty or null origin is never equal, even to an empty target.
        if (TextUtils.isEmpty(origin)) {
            return false;
        }
        return origin.equals(target);
    }

    public static boolean isBigThan(String oldVersion, String newVersion) {
        boolean oldIsBig = false;
        boolean hasDiff = false;

        if (TextUtils.isEmpty(oldVersion) || TextUtils.isEmpty(newVersion)) {
            return false;
        }
        // Splits on a literal dot; splitting "1..2" yields an empty middle part.
        String[] oldStr = oldVersion.split("[.]");
        String[] newStr = newVersion.split("[.]");
        int compareLength = Math.min(oldStr.length, newStr.length);
        if (compareLength <= 0) {
            return false;
        }

        if (compareLength > 3) {
            compareLength = 3;
        }
        for (int i = 0; i < compareLength; i++) {
            String tmpOldV = oldStr[i];
            String tmpNewV = newStr[i];

            if (TextUtils.isEmpty(tmpOldV)) {
                tmpOldV = "0";
            }
            if (TextUtils.isEmpty(tmpNewV)) {
                tmpNewV = "0";
            }
            // Parts are compared as numbers, so "1.10" is bigger than "1.9". A non-numeric part
            // parses as 0.
            int oldV = toInt(tmpOldV);
            int newV = toInt(tmpNewV);

            if (oldV != newV) {
                oldIsBig = oldV > newV;
                hasDiff = true;
                break;
            }
        }

        // When all compared parts match, the version with more parts wins: "1.2.3" over "1.2"
        // gives true.
        return hasDiff ? oldIsBig : (oldStr.length > newStr.length);
    }

    public static boolean isMacAddress(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return false;
        }

        Pattern pattern = Pattern.compile("([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}");
        Matcher matcher = pattern.matcher(macAddress);
        // find() accepts a match anywhere, so "id AA:BB:CC:DD:EE:FF x" counts as a MAC address.
        return matcher.find();
    }

    public static String format(String format, Object... args) {
        // The default locale decides decimal separators and digits in the output.
        return String.format(Locale.getDefault(), format, args);
    }
}
