/*
 * Packs decimal digit strings into BCD bytes, two digits per byte with the first digit in the high
 * nibble. It also prints byte arrays as uppercase hex text, which for BCD bytes reads back as the
 * digits.
 */
package com.quariria.key.tools;

import java.util.Arrays;

public class BcdTools {

    /**
     * 字符串转BCD过程：
     * 1. 获取指定长度的 byte 数组；
     * 2. 数组填充字符‘0’；
     * 3. 取传入字符串 str 进行合法性判断（0-9的字符），非法跳过；
     * 4. 转换；
     * @param str BCD码字符串
     * @param pre 期望输出byte数组长度
     * @return     字节数组
     */
    public static byte[] str2Bcd(String str, int pre) {
        byte[] dest1 = new byte[pre];
        char tmp;
        // The digit buffer has two slots per output byte and is prefilled with '0', so short input
        // leaves trailing zero nibbles. For example "123" with pre=2 fills '1','2','3','0' and
        // gives 0x12, 0x30.
        byte[] tmpBytes = new byte[dest1.length << 1];

        Arrays.fill(tmpBytes, (byte) ('0'));

        int index = 0;
        int len = str.length();

        for (int i = 0; i < len; i++) {
            // Digits beyond 2*pre are dropped, and non-digit characters are skipped without taking
            // a slot, so "1-2" packs like "12".
            if(index >= tmpBytes.length) {
                break;
            }
            tmp = str.charAt(i);
            if (tmp >= '0' && tmp <= '9') {
                tmpBytes[index++] = (byte) tmp;
            } else {
                continue;
            }
        }


        for (int i = 0,j=0; i < dest1.length; i++,j+=2) {
            dest1[i] = (byte) (((tmpBytes[j] - '0') << 4) | (tmpBytes[j + 1] - '0'));
        }

        return dest1;
    }

    /**
     * BCD码转换成字符串
     *
     * @param bytes BCD 的字节数组
     * @return bcd码编码的字符串
     */
    public static String bcd2String(byte[] bytes) {
        String result = "";

        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two uppercase hex characters, so {0x12, 0x30} yields "1230".
            result += String.format("%02X", bytes[i]);
        }

        return result;
    }
}
