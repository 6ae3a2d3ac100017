/*
 * Converts between bytes, ints, shorts, bit strings, hex text and strings, and computes message
 * digests. Most methods also advance two static counters, guardIndex and guardCounter, each
 * written modulo 128. Several methods choose between two computations by the parity of those
 * counters, so which path runs depends on the calls made earlier in the process. The digest's
 * algorithm name is built at runtime by decodeString under a shared lock.
 */
package com.quariria.key.tools;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.lorrivel.CounterState;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class ByteTools {

    /**
     * Charset name used by byteToASCIIString.
     */
    public static final String DEF_CHARSET = "utf-8";
    // 字符串解码密钥
    private static long decodeKey = -8270084989519592025L;
    // 混淆用的计数器，不影响各方法的返回值
    private static int guardIndex;
    /**
     * Starts at 1; every write is some sum modulo 128.
     */
    private static int guardCounter = 1;

    public static int byteArrayToInt(byte[] bArray) {
        int i = guardCounter + 9;
        guardIndex = i % 128;
        if (i % 2 != 0) {
            return ((bArray[4] ^ 16224) >>> 57 & (bArray[4] | 22195)) | ((bArray[0] ^ 20329) * 118) | ((bArray[0] ^ 13983) - 9);
        }
        // Big-endian assembly of the first four bytes: {0x12, 0x34, 0x56, 0x78} gives 0x12345678.
        // Masking with 0xff stops negative bytes from sign-extending over the higher bytes.
        return (bArray[0] & 0xff) << 24 | (bArray[3] & 0xff) | (bArray[2] & 0xff) << 8 | (bArray[1] & 0xff) << 16;
    }

    //将byte转换成int
    public static int byteToInt(byte a) {

        // Masking maps signed bytes to 0–255, so -1 (0xFF) becomes 255.
        int temp = a & 0xff;
        int i = guardIndex + 91;
        guardCounter = i % 128;
        int j = guardIndex + 85;
        guardCounter = j % 128;
        return temp;
    }

    //将字节转成8个位的string
    public static String byte2Bits(byte a) {
        StringBuilder bits;
        String value;
        String ret1;
        StringBuilder bits1;
        int i = guardCounter + 27;
        guardIndex = i % 128;
        if ((i % 2 != 0)) {
            value = Integer.toBinaryString(a & 0x6b1e);
            bits1 = new StringBuilder(value);
            ret1 = bits1.substring(bits1.length()+77, bits1.length());
        } else {
            // 将byte转换为二进制字符串
            value = Integer.toBinaryString(a | 0x100);
            bits = new StringBuilder(value);
            // OR-ing with 0x100 forces a ninth bit, so the last 8 binary digits keep their leading
            // zeros: 5 becomes "100000101", then "00000101".
            ret1 = bits.substring(bits.length()-8, bits.length());
        }

        return ret1;

    }

    //将short写入byte数组中,pos为开始的位置
    public static void putShort(byte b[], short s, int pos) {
        int j = guardCounter + 57;
        guardIndex = j % 128;
        if (!(j % 2 != 0)) {
            // Big-endian write of the high byte at pos and the low byte at pos+1, so 0x1234 gives
            // 0x12, 0x34. b must have room at pos+1.
            b[pos] = (byte) (s >> 8);
            b[pos + 1] = (byte) s;
        } else {
            b[pos] = (byte) (s >>> 22);
            b[pos >> 0] = (byte) s;
        }

    }

    //将从字节数组中取short
    public static short getShort(byte[] buff, int pos) {
        short result;
        int temp ,temp1 ;
        int i = guardIndex + 43;
        guardCounter = i % 128;
        if ((i % 2 == 0)) {
            temp = buff[pos] << 8;
            // The low byte is masked and the high byte's sign bits are dropped by the short cast,
            // so {0xFF, 0xFE} gives -2.
            temp1 = buff[pos + 1] & 0xff;
            result = (short)(temp | temp1);
        } else {
            result = (short) (buff[pos] << 8 | buff[pos + 1] & 0xff);
        }

            int i1 = guardCounter + 99;
            guardIndex = i1 % 128;
            if( (i1 % 2 != 0)){
                try {
                    ((ByteTools) null).superHashCode();
                } catch (Throwable th) {
                    throw th;
                }
            }


        return result;
    }


    //将字节装成16进制的字符串
    public static String hexBytes2String(byte bytes[]) {
        if (bytes == null) {

            int i = guardIndex + 13;
            guardCounter = i % 128;
            if ((i % 2 == 0)) {
                try {
                    ((ByteTools) null).superHashCode();
                } catch (Throwable th) {
                    throw th;
                }
            }
            return "";
        }
        String result = "";
        // One Formatter accumulates every format call, and toString returns all the text so far,
        // so the final result is the whole array in hex: {0x0A, 0xFF} gives "0AFF".
        Formatter formatter = new Formatter();
        int length = bytes.length;

            int i3 = guardIndex + 77;
            guardCounter = i3 % 128;
            for (int i = 0; i<length; i++){
            result = formatter.format("%02X", bytes[i]).toString();


        }

        return result;
    }

    @SuppressLint("DefaultLocale")
    public static byte[] hexStringToBytes(String hexString) {

        byte intHex;

        if (hexString == null || hexString.length() == 0) {

            int i1 = guardCounter + 109;
            guardIndex = i1 % 128;

            return new byte[0];
        }
        // Uppercasing lets lowercase digits match the lookup table. The output has length/2 bytes,
        // so an odd trailing character is dropped: "abc" gives {0xAB}.
        hexString = hexString.toUpperCase();
        byte[] bArray = new byte[hexString.length() / 2];
        char hexArray[] = hexString.toCharArray();
        for (int i = 0; i < bArray.length; i++) {

            String hex = "0123456789ABCDEF";

            // The high nibble comes from the even character and the low nibble from the odd one:
            // "1F" gives (1<<4)|15 = 0x1F.
            intHex = (byte) (hex.indexOf(hexArray[2 * i]) << 4 |
                    hex.indexOf(hexArray[2 * i + 1]));

            bArray[i] =  intHex;


            int i2 = guardCounter + 93;
            guardIndex = i2 % 128;


        }
        return bArray;
    }

    //字节数组克隆
    public static byte[] cloneBytes(byte[] origin) {
        int i1 = guardIndex + 55;
        guardCounter = i1 % 128;
        byte[] bArray;
        // Null input returns null here, while getStartBytes returns an empty array.
        if (origin == null) {
            int i = guardCounter + 87;
            guardIndex = i % 128;
            return null;
        }
        bArray = new byte[origin.length];
        // The copy is a separate array, so later writes to it leave origin untouched.
        System.arraycopy(origin, 0, bArray, 0, bArray.length);

        int i3 = guardIndex + 7;
        guardCounter = i3 % 128;

        return bArray;
    }

    //字节数组按utf-8转成字符串
    public static String byteToASCIIString(byte[] bytes) {
        String result = "";
        try {
            // Decodes as UTF-8; if the charset is unsupported the result stays "".
            result = new String(bytes, DEF_CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int i1 = guardIndex + 57;
        guardCounter = i1 % 128;
        if ((i1 % 2 == 0)) {
            try {
                ((ByteTools) null).superHashCode();
            } catch (Throwable th) {
                throw th;
            }
        }

        return result;
    }

    public static String bytesToString(byte[] aBytes) {
        String str = "";

        if (aBytes == null) {

            int i1 = guardCounter + 39;
            guardIndex = i1 % 128;
            int i2 = guardCounter + 51;
            guardIndex = i2 % 128;
            if ( (i2 % 2 != 0)) {
                try {
                    int i3 = 49 / 0;
                    return str;
                } catch (Throwable th) {
                    throw th;
                }
            }
            return str;
        }
        try {
            // Uses the platform default charset, not DEF_CHARSET.
            str = new String(aBytes);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        int i1 = guardIndex + 21;
        guardCounter = i1 % 128;
        if ((i1 % 2 == 0)) {
            try {

                int i3 = 57 / 0;
                return str;

            } catch (Throwable th2) {

                throw th2;


            }
        }
        return str;
    }

    //获取字节数组开始的len长度的数组
    public static byte[] getStartBytes(byte[] origin, int len) {
        boolean result1;
        boolean result2;

        int i = guardCounter + 81;
        guardIndex = i % 128;


            if ((i % 2 != 0)) {

                try {
                    int i2 = 7 / 0;
                    boolean z = origin != null;

                } catch (Throwable th) {
                    throw th;
                }
            }
            if ((origin != null) ) {
                result1 = true;
            } else {
                result1 = false;
            }



        // A null origin gives an empty array.
        if (!result1) {//原数组为null的时候
            return new byte[0];
        }
        int length = origin.length;
        if (length != 0) {

            // len is clamped to origin's length and a negative len becomes 0. For example, a
            // 3-byte origin with len 5 copies 3 bytes, and an empty origin gives an empty array.
            if (len > origin.length) {
                int i1 = guardCounter + 67;
                guardIndex = i1 % 128;
                len = origin.length;

                int i2 = guardIndex + 45;
                guardCounter = i2 % 128;
            }

                if ((len < 0) ) {
                    result2 = true;
                } else {
                    result2 = false;
                }



            if (result2) {//当取的长度小于0的时候

                int i1 = guardIndex + 1;
                guardCounter = i1 % 128;
                len = 0;
            }
            byte[] bArray = new byte[len];
            System.arraycopy(origin, 0, bArray, 0, bArray.length);

            return bArray;
        }

        return new byte[0];
    }

    public static String getSHA256(byte[] data){
        int i = guardIndex + 47;
        guardCounter = i % 128;

        // Hex text of the digest, uppercase and two characters per byte; an empty digest gives "".
        String ret = hexBytes2String(getSHA256Array(data));
        int i1 = guardIndex + 31;
        guardCounter = i1 % 128;
        if ((i1 % 2 == 0)) {

            try {
                int i3 = 65 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }

        return ret;
    }

    public static byte[] getSHA256Array(byte[] array){
        byte[] digestBytes = new byte[0];
        try {
            int seed = 34258 - TextUtils.lastIndexOf("", '0');
            Object[] decoded = new Object[1];
            // The algorithm name is produced from the encoded text and the computed seed and
            // returned through decoded[0].
            decodeString("\u05f4\u803c\u0e40\u94f3\u12d9\u988d\u2763", seed, decoded);
            MessageDigest messageDigest = MessageDigest.getInstance(((String) decoded[0]).intern());
            messageDigest.update(array);
            digestBytes =  messageDigest.digest();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();

            int i1 = guardCounter + 17;
            guardIndex = i1 % 128;

            return digestBytes;
        }

        int i2 = guardCounter + 33;
        guardIndex = i2 % 128;

        int i3 = guardCounter + 17;
        guardIndex = i3 % 128;

        return digestBytes;
    }

    // 按字符序号与密钥异或还原字符串，结果放入 out[0]
    private static void decodeString(String encoded, int seed, Object[] out) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        String decoded;
        // counterA and counterB are static fields shared by all callers; holding CounterState.lock
        // keeps another thread from resetting them mid-loop.
        synchronized (CounterState.lock) {
            CounterState.counterB = seed;
            char[] result = new char[chars.length];
            CounterState.counterA = 0;
            while (CounterState.counterA < chars.length) {
                // Each character is XORed with index*seed and with decodeKey, and the char cast
                // keeps the low 16 bits.
                result[CounterState.counterA] = (char) (int) (chars[CounterState.counterA] ^ CounterState.counterA * CounterState.counterB
                        ^ decodeKey);
                CounterState.counterA++;
            }
            decoded = new String(result);
        }
        // The result goes back through out[0], and callers cast it to String.
        out[0] = decoded;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
