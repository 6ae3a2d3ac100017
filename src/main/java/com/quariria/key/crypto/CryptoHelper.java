/*
 * Turns strings into lowercase hex ciphertext and back, using a fixed key text and a fixed 16-byte
 * parameter array with an AES SecretKeySpec. Each name it needs at run time is rebuilt from packed
 * tables: the cipher name, the key text, and the classes and methods it calls by reflection.
 * decodeString runs int blocks through a sixteen-round loop over shared BlockCipher state, and
 * decodeName sums bytes from tableBytes. The static block must fill roundKeys and tableBytes
 * before any instance exists. encrypt and decrypt take the same steps in the same order and differ
 * only in the int passed to the setup call, the input encoding and the output form.
 */
package com.quariria.key.crypto;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;

import com.lorrivel.BlockCipher;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.util.encoders.Hex;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.SecretKeySpec;

public final class CryptoHelper {

	/**
	 * Set by initByteTable to 26 or 73 and used to derive some decodeName arguments; it is public
	 * and not final, so any other write changes which names get decoded.
	 */
	public static int baseIndex;

	/**
	 * Source for decodeName: each name is a start value plus running sums of entries read from
	 * this table.
	 */
	private static byte[] tableBytes;

	/**
	 * Eighteen keys: entries 0 to 15 feed the rounds and 16 and 17 are XORed into the output in
	 * decodeString, which works only on a copy.
	 */
	private static int[] roundKeys;

	private final String cipherName;

	private final byte[] iv;
	/**
	 * Static, so each constructor call rewrites the key for every instance; it stays empty until
	 * the first constructor runs.
	 */
	private static byte[] aesKey;
	/**
	 * Both counters are rewritten all through the class; decodeName picks its branch from the
	 * parity of seqCounter, which it derives from seqIndex, so these values steer how names are
	 * decoded.
	 */
	private static int seqCounter = 0;
	private static int seqIndex = 1;

	static {
		baseIndex = 0;
		// Order matters: both tables must exist before any decodeString or decodeName call.
		initIntTable();
		// initByteTable reads seqCounter, still 0 here, so seqIndex becomes 71, which is odd, and
		// baseIndex is set to 26.
		initByteTable();
		Gravity.getAbsoluteGravity(0, 0);
		aesKey = new byte[0];
		// Replaces the 71 left by initByteTable; with seqCounter at 0 this gives 53.
		seqIndex = (53 + seqCounter) % 128;
	}

	/**
	 * Makes a new helper per call, and each one rederives aesKey, which all instances share.
	 */
	public static CryptoHelper getInstance() {
		CryptoHelper localCryptoHelper = new CryptoHelper();
		seqCounter = (75 + seqIndex) % 128;
		return localCryptoHelper;
	}

	private CryptoHelper() {
		Object[] decoded = new Object[1];
		// Ten ints give twenty chars; the length is 20 minus the jump-tap timeout shifted right by
		// 16, which is 20 for any timeout under 65536.
		decodeString(new int[]{-1466898162, -125410464, -1163664764, 375661585,
				-1767041315, 1149510874, 47340279, 1935956747, -2136175468, 1596604176}, 20 - (ViewConfiguration.getJumpTapTimeout() >> 16), decoded);
		this.cipherName = ((String) decoded[0]).intern();
		this.iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		try {
			int[] arrayOfInt1 = new int[]{-155558463, -871020790, -2017420880,
					658470654, -1696562481, 32275810, 1451558983, 1064350970};
			int tempVaule1 = View.combineMeasuredStates(0, 0);
			// combineMeasuredStates(0, 0) ORs two zeros, so the length is 16, every char of the
			// eight-int block.
			int offSet1 = 16  + tempVaule1;
			Object [] object1=new Object[1];
			decodeString(arrayOfInt1, offSet1, object1);
			// The UTF-8 bytes of the decoded text become the key used by every instance.
			aesKey = (((String) object1[0]).intern().getBytes("utf-8"));
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
			localUnsupportedEncodingException.printStackTrace();
		}
	}

	/**
	 * Returns lowercase hex of the encrypted UTF-8 bytes, or origin itself if any step throws an
	 * Exception; Errors leave through rethrow, so a caller sees only the returned string, not
	 * whether it was encrypted.
	 */
	public final String encrypt(String origin) {
		try {
			String name;
			try {
				Object[] decoded = new Object[1];
				// Rebuilds the same text as the constructor's cipherName instead of reading that
				// field.
				decodeString(new int[]{-1466898162, -125410464, -1163664764, 375661585,
						-1767041315, 1149510874, 47340279, 1935956747, -2136175468, 1596604176}, 19 - TextUtils.lastIndexOf("", '0', 0, 0), decoded);
				name = ((String) decoded[0]).intern();
			} catch (Exception localException1) {
				localException1.printStackTrace();
				return origin;
			}
			seqIndex = (119 + seqCounter) % 128;
			Object instance;
			try {
				try {
					Object[] className = new Object[1];
					// Finds a class and a static method taking one String by decoded names, then
					// calls it with name to get the object that every later step uses.
					decodeName(tableBytes[30], (short) 44, tableBytes[22], className);
					Class<?> targetClass = Class.forName((String) className[0]);
					Object[] methodName = new Object[1];
					decodeName((byte) (baseIndex - 4), (short) 34, tableBytes[44], methodName);
					instance = targetClass.getMethod((String) methodName[0], String.class).invoke(null, new Object[]{name});
				} catch (Throwable throwable) {
					// Unwraps the cause, such as the target of an InvocationTargetException from
					// Method.invoke, so the real exception reaches the catch below; a cause that
					// is an Error skips that catch and reaches rethrow.
					Throwable throwable1 = throwable.getCause();
					if (throwable1 != null) {
						throw throwable1;
					}
					throw throwable;
				}
			} catch (Exception localException1) {
				localException1.printStackTrace();
				return origin;
			}
			byte[] input;
			try {
				SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
				Object parameterSpec;
				try {
					Object[] className = new Object[1];
					byte b = tableBytes[22];
					decodeName(b, (byte) (b + 2), tableBytes[22], className);
					// Builds the parameter object from iv through a constructor of the decoded
					// class that takes byte[].
					parameterSpec = Class.forName((String) className[0]).getDeclaredConstructor(byte[].class).newInstance(new Object[]{iv});
				} catch (Throwable throwable) {
					Throwable throwable1 = throwable.getCause();
					if (throwable1 != null) {
						throw throwable1;
					}
					throw throwable;
				}
				try {
					Object[] args = new Object[3];
					args[2] = parameterSpec;
					args[1] = keySpec;
					// 1 sets this direction and decrypt passes 2 in the same slot; the argument
					// order must match the int, Key, AlgorithmParameterSpec lookup below.
					args[0] = 1;
					Object[] className = new Object[1];
					decodeName(tableBytes[30], (short) 44, tableBytes[22], className);
					Class<?> targetClass = Class.forName((String) className[0]);
					byte b3 = tableBytes[20];
					Object[] methodName = new Object[1];
					decodeName(tableBytes[24], b3, (byte) -b3, methodName);
					targetClass.getMethod((String) methodName[0], int.class, Key.class, AlgorithmParameterSpec.class).invoke(instance, args);
				} catch (Throwable throwable) {
					Throwable throwable1 = throwable.getCause();
					if (throwable1 != null) {
						throw throwable1;
					}
					throw throwable;
				}
				// A null origin throws NullPointerException here, the catch below takes it, and
				// null is returned.
				input = origin.getBytes("utf-8");
			} catch (Exception localException1) {
				localException1.printStackTrace();
				return origin;
			}
			seqCounter = (73 + seqIndex) % 128;
			seqCounter = (21 + seqIndex) % 128;
			byte[] output;
			try {
				try {
					Object[] className = new Object[1];
					decodeName(tableBytes[30], (short) 44, tableBytes[22], className);
					Class<?> targetClass = Class.forName((String) className[0]);
					byte b2 = (byte) baseIndex;
					Object[] methodName = new Object[1];
					decodeName(b2, (byte) (b2 | 0x24), tableBytes[16], methodName);
					// Runs the byte[] to byte[] method of the set-up object over the whole input
					// at once.
					output = (byte[]) targetClass.getMethod((String) methodName[0], byte[].class).invoke(instance, new Object[]{input});
				} catch (Throwable throwable) {
					Throwable throwable1 = throwable.getCause();
					if (throwable1 != null) {
						throw throwable1;
					}
					throw throwable;
				}
			} catch (Exception localException1) {
				localException1.printStackTrace();
				return origin;
			}
			try {
				// Each byte becomes two hex digits, so the text is twice as long as the encrypted
				// bytes.
				return toHex(output);
			} catch (Exception localException2) {
				localException2.printStackTrace();
				return origin;
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Reverses encrypt: hex to bytes, through the object set up with 2, then read back as UTF-8.
	 * Any Exception logs the input through LogUtils.d and returns cipher unchanged; Errors leave
	 * through rethrow.
	 */
	public final String decrypt(String cipher) {
		try {
			seqCounter = (115 + seqIndex) % 128;
			Object instance;
			SecretKeySpec keySpec;
			byte[] ivBytes;
			try {
				Object[] decoded = new Object[1];
				decodeString(new int[]{-1466898162, -125410464, -1163664764, 375661585, -1767041315, 1149510874,
						47340279, 1935956747, -2136175468, 1596604176}, TextUtils.getCapsMode("", 0, 0) + 20, decoded);
				String name = ((String) decoded[0]).intern();
				try {
					Object[] className = new Object[1];
					decodeName(tableBytes[30], (short) 44, tableBytes[22], className);
					Class<?> targetClass = Class.forName((String) className[0]);
					Object[] methodName = new Object[1];
					decodeName((byte) (baseIndex - 4), (short) 34, tableBytes[44], methodName);
					instance = targetClass.getMethod((String) methodName[0], String.class).invoke(null, new Object[]{name});
				} catch (Throwable throwable) {
					Throwable throwable1 = throwable.getCause();
					if (throwable1 != null) {
						throw throwable1;
					}
					throw throwable;
				}
				keySpec = new SecretKeySpec(aesKey, "AES");
				ivBytes = iv;
			} catch (Exception e) {
				LogUtils.d(this, "decrypt with exception:".concat(String.valueOf(cipher)));
				return cipher;
			}
			seqCounter = (125 + seqIndex) % 128;
			Object parameterSpec;
			try {
				try {
					Object[] className = new Object[1];
					byte b = tableBytes[22];
					decodeName(b, (byte) (b + 2), tableBytes[22], className);
					parameterSpec = Class.forName((String) className[0]).getDeclaredConstructor(byte[].class).newInstance(new Object[]{ivBytes});
				} catch (Throwable throwable) {
					Throwable throwable1 = throwable.getCause();
					if (throwable1 != null) {
						throw throwable1;
					}
					throw throwable;
				}
			} catch (Exception e) {
				LogUtils.d(this, "decrypt with exception:".concat(String.valueOf(cipher)));
				return cipher;
			}
			seqCounter = (115 + seqIndex) % 128;
			seqCounter = (65 + seqIndex) % 128;
			try {
				try {
					Object[] args = new Object[3];
					args[2] = parameterSpec;
					args[1] = keySpec;
					// 2 sets the reverse direction to encrypt's 1.
					args[0] = 2;
					Object[] className = new Object[1];
					decodeName(tableBytes[30], (short) 44, tableBytes[22], className);
					Class<?> targetClass = Class.forName((String) className[0]);
					byte b3 = tableBytes[20];
					Object[] methodName = new Object[1];
					decodeName(tableBytes[24], b3, (byte) -b3, methodName);
					targetClass.getMethod((String) methodName[0], int.class, Key.class, AlgorithmParameterSpec.class).invoke(instance, args);
				} catch (Throwable throwable) {
					Throwable throwable1 = throwable.getCause();
					if (throwable1 != null) {
						throw throwable1;
					}
					throw throwable;
				}
			} catch (Exception e) {
				LogUtils.d(this, "decrypt with exception:".concat(String.valueOf(cipher)));
				return cipher;
			}
			try {
				// If Hex.decode or the reflective call throws, the empty catch falls through to
				// the log and returns cipher.
				byte[] input = Hex.decode(cipher);
				byte[] output;
				try {
					Object[] className = new Object[1];
					decodeName(tableBytes[30], (short) 44, tableBytes[22], className);
					Class<?> targetClass = Class.forName((String) className[0]);
					byte b2 = (byte) baseIndex;
					Object[] methodName = new Object[1];
					decodeName(b2, (byte) (b2 | 0x24), tableBytes[16], methodName);
					output = (byte[]) targetClass.getMethod((String) methodName[0], byte[].class).invoke(instance, new Object[]{input});
				} catch (Throwable throwable) {
					Throwable throwable1 = throwable.getCause();
					if (throwable1 != null) {
						throw throwable1;
					}
					throw throwable;
				}
				// The only path that returns decoded text; every other path ends at a log call and
				// returns cipher.
				return new String(output, "utf-8");
			} catch (Exception e) {
				// logged below
			}
			LogUtils.d(this, "decrypt with exception:".concat(String.valueOf(cipher)));
			return cipher;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	private static String toHex(byte[] paramArrayOfByte) {
		StringBuilder localStringBuilder = new StringBuilder(paramArrayOfByte.length << 1);
		for (byte b : paramArrayOfByte) {
			seqCounter = (31 + seqIndex) % 128;
			// b & 0xFF drops the sign, so byte -1 becomes 255 and prints as ff; the builder's
			// capacity of length << 1 fits two chars per byte.
			localStringBuilder.append(String.format("%02x", Integer.valueOf(b & 0xFF)));
			seqCounter = (9 + seqIndex) % 128;
		}
		return localStringBuilder.toString();
	}

	// Deciphers packed int blocks with the round keys and keeps the first paramInt chars.
	private static void decodeString(int[] paramArrayOfInt, int paramInt, Object[] paramObject) {
		String result;
		// BlockCipher.index, left and right are shared static fields, so every decode holds this
		// lock to keep parallel calls from mixing their state.
		synchronized (BlockCipher.lock) {
			char[] arrayOfChar1 = new char[4];
			char[] arrayOfChar2 = new char[paramArrayOfInt.length << 1];
			// Works on a clone, so whatever mix does to the keys leaves roundKeys unchanged for
			// later calls.
			int[] arrayOfInt = (int[]) roundKeys.clone();
			BlockCipher.index = 0;
			// Reads two ints per pass, so the array length must be even; each pair yields four
			// chars, so ten ints give twenty.
			while (BlockCipher.index < paramArrayOfInt.length) {
				arrayOfChar1[0] = ((char) (paramArrayOfInt[BlockCipher.index] >> 16));
				arrayOfChar1[1] = ((char) paramArrayOfInt[BlockCipher.index]);
				arrayOfChar1[2] = ((char) (paramArrayOfInt[(BlockCipher.index + 1)] >> 16));
				arrayOfChar1[3] = ((char) paramArrayOfInt[(BlockCipher.index + 1)]);
				// Joining the unsigned high and low halves gives back each original int.
				BlockCipher.left = ((arrayOfChar1[0] << 16) + arrayOfChar1[1]);
				BlockCipher.right = ((arrayOfChar1[2] << 16) + arrayOfChar1[3]);
				BlockCipher.mix(arrayOfInt);
				for (int i = 0; i < 16; i++) {
					BlockCipher.left ^= arrayOfInt[i];
					BlockCipher.right ^= BlockCipher.feistel(BlockCipher.left);
					int j = BlockCipher.left;
					BlockCipher.left = BlockCipher.right;
					BlockCipher.right = j;
				}
				// Undoes the swap of the last round before the final XOR with keys 16 and 17.
				int k = BlockCipher.left;
				BlockCipher.left = BlockCipher.right;
				BlockCipher.right = k;
				BlockCipher.right ^= arrayOfInt[16];
				BlockCipher.left ^= arrayOfInt[17];
				int[] arrayOfInt2 = {BlockCipher.left, BlockCipher.right};
				arrayOfChar1[0] = ((char) (BlockCipher.left >>> 16));
				arrayOfChar1[1] = ((char) BlockCipher.left);
				arrayOfChar1[2] = ((char) (BlockCipher.right >>> 16));
				arrayOfChar1[3] = ((char) BlockCipher.right);
				// mix runs again after each block, so the next block starts from the copy as mix
				// left it.
				BlockCipher.mix(arrayOfInt);
				arrayOfChar2[(BlockCipher.index << 1)] = arrayOfChar1[0];
				arrayOfChar2[((BlockCipher.index << 1) + 1)] = arrayOfChar1[1];
				arrayOfChar2[((BlockCipher.index << 1) + 2)] = arrayOfChar1[2];
				arrayOfChar2[((BlockCipher.index << 1) + 3)] = arrayOfChar1[3];
				BlockCipher.index += 2;
			}
			// paramInt must be at most twice the int count or this throws; a smaller value drops
			// the tail.
			result = new String(arrayOfChar2, 0, paramInt);
		}
		paramObject[0] = result;
	}

	/**
	 * Both branches assign identical tables and differ only in baseIndex: 26 when seqIndex is odd
	 * and 73 when it is even.
	 */
	static void initByteTable() {
		seqIndex = (71 + seqCounter) % 128;
		if (seqIndex % 2 != 0) {
			tableBytes = new byte[]{49, 31, 70, -84, 7, -3, 13, -7, 23, -19, 25, -72, 55, 17, 9, -7, 6, -3, -63, 71, -1,
					-9, 0, -51, 29, 47, -36, 19, 19, -15, 14, -6, 17, -13, 15, -29, 31, -9, 0, 0, 17, -41, 39, 7, 3,
					-17, 15, -9, 4, -7, 23, -19, 25, -72, 55, 17, 9, -7, 6, -3, -63, 23, 40, 9, -6, -1, 15, 13, -39, 37,
					7, -11, 13};
			baseIndex = 26;
		} else {
			tableBytes = new byte[]{49, 31, 70, -84, 7, -3, 13, -7, 23, -19, 25, -72, 55, 17, 9, -7, 6, -3, -63, 71, -1,
					-9, 0, -51, 29, 47, -36, 19, 19, -15, 14, -6, 17, -13, 15, -29, 31, -9, 0, 0, 17, -41, 39, 7, 3,
					-17, 15, -9, 4, -7, 23, -19, 25, -72, 55, 17, 9, -7, 6, -3, -63, 23, 40, 9, -6, -1, 15, 13, -39, 37,
					7, -11, 13};
			baseIndex = 73;
		}
	}

	/**
	 * Must run before decodeString, which clones this array.
	 */
	static void initIntTable() {
		roundKeys = new int[]{805007585, 1103497496, 73085106, -495698757, -1831495112, -1067796693, 136705317, 116105076, -1535799358, 1672210758, -829889727, -840372782, 1006507148, -1447470859, -1963368794, 14662206, -1817969065, 559017915};
	}

	// Builds a string from running sums over the byte table, starting at the given offsets.
	private static void decodeName(short n, short m, int r, Object[] o) {
		// Sets seqCounter from seqIndex and uses its parity to choose how n, m and r become the
		// length, the read position and the first char.
		seqCounter = (109 + seqIndex) % 128;
		int value;
		int length;
		int position;
		byte[] bs;
		byte[] out;
		// For example, seqIndex 53 gives (109 + 53) % 128 = 34, which is even, so length is 33 -
		// n, the first char is 106 - r and reading starts after m + 4.
		if (seqCounter % 2 != 0) {
			value = r * 60;
			length = n + 119;
			position = m + 113;
			bs = tableBytes;
			out = new byte[length];
			if (bs == null) {
				value = value + position - 2;
			}
		} else {
			value = 106 - r;
			length = 33 - n;
			position = m + 4;
			bs = tableBytes;
			out = new byte[length];
			if (bs == null) {
				value = value + position - 2;
			}
		}
		int index = 0;
		while (true) {
			int next = index + 1;
			// The current value is written before the length check, so length must be at least 1:
			// a length of 1 gives one char with no table read, and 0 fails on out[0].
			out[index] = (byte) value;
			if (next == length) {
				// new String(bytes, 0) sets each char's high byte to 0, so each char is the
				// unsigned value of its byte.
				String result = new String(out, 0);
				seqCounter = (29 + seqIndex) % 128;
				o[0] = result;
				return;
			}
			// Advances before reading, so the first table byte used sits one past the start
			// position; each next char is the previous one plus that byte minus 2, so 100 and byte
			// 5 give 103.
			position++;
			byte b = bs[position];
			// This write changes seqIndex for the next decodeName call, so the branch taken
			// depends on earlier decoding.
			seqIndex = (91 + seqCounter) % 128;
			value = value + b - 2;
			index = next;
		}
	}

	// Throws any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the throwable leaves unchanged, checked or
		// not; the RuntimeException return type only lets callers write throw rethrow(t).
		throw (T) thrown;
	}
}
