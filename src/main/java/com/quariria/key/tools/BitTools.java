/*
 * Treats strings of '0' and '1' as flag lists: it reads and sets single positions, turns a string
 * into an index-to-boolean map, and packs it into bytes. When packing, character i of each
 * 8-character group sets bit i, least significant first. Indexes outside the string are ignored,
 * except in replaceAtAndFill, which pads with '0' first.
 */
package com.quariria.key.tools;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 二进制操作相关工具
 */
public class BitTools {

    /**
     * Any character other than '1' counts as false, and so does an index outside the string.
     */
    public static boolean isTrue(@NonNull String attribute, int index) {
        if (index < 0 || index >= attribute.length()) {
            return false;
        }
        return attribute.charAt(index) == '1';
    }

    /**
     * 将指定的字符位置替换成相应字符;
     * 如果传入位置index超过当前字符长度，直接返回原字符串，不做处理;
     *
     * @param origin   用0，1组成的字符串
     * @param index    要替换位置
     * @param replacer 将当前字符位置的字符
     * @return 按照传入要求修改好字符串
     */
    public static String replaceAt(@NonNull String origin, int index, @NonNull String replacer) {
        String res = origin;
        if (index >= 0 && index < origin.length()) {
            // The replacer takes the place of one character; a replacer longer than one character
            // makes the result longer.
            res = origin.substring(0, index) + replacer + origin.substring(index + 1);
        }
        return res;
    }

    /**
     * 将指定的字符位置替换成相应字符;
     * 如果index超过当前字符长度，则默认灵将字符串右边补位相同长度"0"
     * 例如：origin=’0 1 0‘,index=5,replacer=1 ， 则结果为：origin=’0 1 0 0 0 1‘;
     *
     * @param origin   用0，1组成的字符串
     * @param index    要替换位置
     * @param replacer 将当前字符位置的字符
     * @return 按照传入要求修改好字符串
     */
    public static String replaceAtAndFill(@NonNull String origin, int index, @NonNull String replacer) {
        String res = origin;
        // A negative index returns origin unchanged.
        if (index < 0) {
            return origin;
        }
        StringBuilder sb;//处理index 大于 origin长度，在origin右边补零操作
        // Padding index-length+1 zeros makes the string index+1 long, so the slot exists and
        // substring(index+1) is empty. For example "010" with index 5 is padded to "010000", and
        // the result is "01000"+"1" = "010001".
        if (index >= origin.length()) {
            sb = new StringBuilder(origin);
            for (int i = 0; i < index - origin.length() + 1; i++) {
                sb.append("0");
            }
            res = sb.toString();
        }
        res = res.substring(0, index) + replacer + res.substring(index + 1);
        return res;
    }

    /**
     * 将用字符串（由0，1组成）转成map,string的每位对应map的Integer key的value
     *
     * @param attributeStr 用0，1组成的字符串
     * @return 转成的map
     */
    public static Map<Integer, Boolean> bitStringToMap(String attributeStr) {
        Map<Integer, Boolean> map = new HashMap<>();
        // Null or empty input gives an empty map, not null.
        if (attributeStr == null || attributeStr.length() == 0) {
            return map;
        }
        for (int i = 0; i < attributeStr.length(); i++) {
            map.put(i, attributeStr.charAt(i) == '1');
        }
        return map;
    }

    /**
     * 将用字符串（由0，1组成）转成byte数组，string的每8位转成一个10进制的byte
     *
     * @param bitString 用0，1组成的字符串
     * @return 含有bitString信息的byte数组
     */
    public static byte[] bitStringToBytes(String bitString) {
        int byteCount;
        int tmpI;
        int endIndex;
        byte[] res = new byte[0];

        if (bitString == null || bitString.length() == 0) {
            return res;
        }
        // Ceiling division by 8: 10 characters give 2 bytes, and the second holds only characters
        // 8 and 9.
        byteCount = bitString.length() / 8 + (bitString.length() % 8 == 0 ? 0 : 1);
        res = new byte[byteCount];
        for (int i = 0; i < byteCount; i++) {
            tmpI = i << 3;
            endIndex = (i + 1) << 3;
            // Clamps the last group's end to the string length so substring stays in range.
            if (endIndex >= bitString.length()) {
                endIndex = bitString.length();
            }
            res[i] = bitStringToByte(bitString.substring(tmpI, endIndex));
        }
        return res;
    }

    /**
     * 字符串（最长8个）转成byte,： string的每位对应bit的相应位；
     * 符串中其他位置为0，string的长度大于8的时候，只截取前8位
     *
     * @param bitString 用0，1组成的字符串
     * @return 含有bitString信息的byte
     */
    public static byte bitStringToByte(@NonNull String bitString) {
        byte flag = 0;
        for (int i = 0; i < 8; i++) {
            if (i < bitString.length() && bitString.charAt(i) == '1') {
                // Math.pow(2, i) sets bit i, so "1100" gives 0x03 and "00000001" gives 0x80, which
                // is -128 as a byte. Characters after the eighth are ignored.
                flag |= (byte) (int) Math.pow(2, i);
            }
        }
        return flag;
    }

}
