/*
 * Converts between byte arrays and hex text, and between longs or ints and hex text. encode emits
 * two lowercase digits per byte. str2HexStr emits two uppercase digits per byte of the string's
 * default-charset encoding. decode reads digit pairs back into bytes.
 */
package com.nx.isuzu.utils;

public class Hex {
	/***
	 * 将字节数组转换为字符串string
	 * 例如，[0x01]转换为"01"
	 */
	public static String encode(byte[] b) {
		StringBuilder sb = new StringBuilder("");
		String tmp = null;
		for (int i = 0; i < b.length; i++) {
			// 将每个字节&一下0xFF,转换成int后，再调用函数Integer.toHexString(int);
			tmp = Integer.toHexString(b[i] & 0xFF);
			// Pads single-digit values, e.g. byte 0x05 gives 5, which becomes 05, while byte -1 is
			// masked to 255 and gives ff.
			if (tmp.length() == 1) {
				sb.append("0" + tmp);
			} else {
				sb.append(tmp);
			}
		}
		return sb.toString().trim();

	}
	//将STRING转为HEX (16进制 4个二进制为1进制)
	public static String str2HexStr(String str)
	{

		char[] chars = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder("");
		// getBytes uses the platform default charset, so the output for non-ASCII text depends on
		// that charset.
		byte[] bs = str.getBytes();
		int bit;

		for (int i = 0; i < bs.length; i++)
		{
			// High nibble first, e.g. 'A' (0x41) yields 4 then 1.
			bit = (bs[i] & 0x0f0) >> 4;
			sb.append(chars[bit]);
			bit = bs[i] & 0x0f;
			sb.append(chars[bit]);
		}
		return sb.toString().trim();
	}
	/**
	 * 将long值转换为十六进制表示的String字符串，如果为负数，则以补码形式进行转换。
	 */
	public static String toHexString(Long value) {
		return Long.toHexString(value);
	}

	/**
	 * Despite the name, parses hex text into a Long, just like parse; non-hex text throws
	 * NumberFormatException.
	 */
	public static Long toHexString(String value) {
		return Long.parseLong(value, 16);
	}

	public static String toHexString(Integer value) {
		return Integer.toHexString(value);
	}
	/**
	 * 将字符串转换为long值，并由十六进制表示进行转换。
	 */
	public static Long parse(String value) {
		return Long.parseLong(value, 16);
	}

	/***
	 * 将string转化为byte数组
	 * 例如，，"01" 转化为[0x01]
	 */
	public static byte[] decode(String str) {

		// An odd-length string drops its last character; each pair is parsed as an int and cast,
		// so ff gives 255 and then byte -1.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = Byte.valueOf((byte) Integer.decode(
					"0x" + str.substring(2 * i, 2 * i + 1)
							+ str.substring(2 * i + 1, 2 * i + 2))
					.intValue());
		}
		return bytes;
	}


}
