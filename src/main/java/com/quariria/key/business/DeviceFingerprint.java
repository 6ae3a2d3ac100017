package com.quariria.key.business;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import com.lorrivel.MixedState;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.util.SystemUtil;

import java.security.MessageDigest;
import java.util.Locale;

public final class DeviceFingerprint {
    private static char tableSize;
    private static char[] charTable;
    private static int flowCounter = 1;
    private static byte[] byteTable;
    public static final int MAGIC_NUMBER = 175;
    private static int flowState;

    static {
        initTables();
        byteTable = new byte[]{};
        int step = flowCounter + 125;
        flowState = step % 128;
        int parity = step % 2;
    }

    // SHA1 over reflectively read data, mixed with the hex form of a value read from the context
    public static String computeDeviceHash(Context context) {
        try {
            String hash = "";
            try {
                PackageManager packageManager = context.getPackageManager();
                Object contextValue;
                try {
                    byte nameStart = (byte) (MAGIC_NUMBER & 1);
                    byte nameSeed = byteTable[0];
                    Object[] className = new Object[1];
                    encrypt(nameStart, nameSeed, nameSeed, className);
                    Class<?> contextClass = Class.forName((String) className[0]);
                    byte methodStart = byteTable[0];
                    byte methodSeed = (byte) (methodStart + 1);
                    Object[] methodName = new Object[1];
                    encrypt(methodStart, methodSeed, methodSeed, methodName);
                    contextValue = contextClass.getMethod((String) methodName[0], (Class<?>[]) null)
                            .invoke(context, (Object[]) null);
                } catch (Throwable throwable) {
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }
                Object queryResult;
                try {
                    Object[] arguments = new Object[2];
                    arguments[1] = 64;
                    arguments[0] = contextValue;
                    byte classOffset = (byte) (25 - Color.alpha(0));
                    int classLength = 33 - TextUtils.getOffsetAfter("", 0);
                    Object[] className = new Object[1];
                    decrypt(classOffset, classLength,
                            "",
                            className);
                    Class<?> managerClass = Class.forName(((String) className[0]).intern());
                    byte methodOffset = (byte) (AndroidCharacter.getMirror('0') + 35);
                    int methodLength = (android.os.Process.myPid() >> 22) + 14;
                    Object[] methodName = new Object[1];
                    decrypt(methodOffset, methodLength,
                            "", methodName);
                    queryResult = managerClass.getMethod(((String) methodName[0]).intern(), String.class, int.class)
                            .invoke(packageManager, arguments);
                } catch (Throwable throwable) {
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                byte resultClassOffset = (byte) (71 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                int resultClassLength = 31 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
                Object[] resultClassName = new Object[1];
                decrypt(resultClassOffset, resultClassLength,
                        "",
                        resultClassName);
                Class<?> resultClass = Class.forName(((String) resultClassName[0]).intern());
                float complexToFloat = TypedValue.complexToFloat(0);
                byte fieldOffset = (byte) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 71);
                double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                int fieldLength = 10
                        - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
                Object[] fieldName = new Object[1];
                decrypt(fieldOffset, fieldLength, "", fieldName);
                Object firstElement = ((Object[]) resultClass.getField(((String) fieldName[0]).intern()).get(queryResult))[0];
                byte[] elementBytes;
                try {
                    float minVolume = AudioTrack.getMinVolume();
                    byte elementClassOffset = (byte) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                    int elementClassLength = 28 - (ViewConfiguration.getLongPressTimeout() >> 16);
                    Object[] elementClassName = new Object[1];
                    decrypt(elementClassOffset, elementClassLength,
                            "",
                            elementClassName);
                    elementBytes = (byte[]) Class.forName(((String) elementClassName[0]).intern())
                            .getMethod("toByteArray", (Class<?>[]) null)
                            .invoke(firstElement, (Object[]) null);
                } catch (Throwable throwable) {
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }
                MessageDigest digest = MessageDigest.getInstance("SHA1");
                byte[] digestBytes = digest.digest(elementBytes);
                StringBuilder builder = new StringBuilder();
                int length = digestBytes.length;

                int startStep = flowCounter + 31;
                flowState = startStep % 128;
                int startParity = startStep % 2;
                for (int index = 0; index < length; index++) {
                    int loopStep = flowState + 99;
                    flowCounter = loopStep % 128;
                    int loopParity = loopStep % 2;
                    String hexByte;
                    if ((loopParity == 0 ? 0 : 1) != 0) {
                        hexByte = Integer.toHexString(digestBytes[index] & 0xff).toUpperCase(Locale.US);
                        if ((hexByte.length() == 1 ? 52 : 69) != 69) {
                            builder.append("");
                        }
                    } else {
                        hexByte = Integer.toHexString(digestBytes[index] ^ 0x1872).toUpperCase(Locale.US);
                        if (hexByte.length() == 1) {
                            builder.append("");
                        }
                    }
                    builder.append(hexByte);
                    builder.append("");
                }

                String hexDigest = builder.toString().substring(0, builder.toString().length() - 1)
                        .replace("", "");
                String contextText;
                try {
                    byte nameStart = (byte) (MAGIC_NUMBER & 1);
                    byte nameSeed = byteTable[0];
                    Object[] className = new Object[1];
                    encrypt(nameStart, nameSeed, nameSeed, className);
                    Class<?> contextClass = Class.forName((String) className[0]);
                    byte methodStart = byteTable[0];
                    byte methodSeed = (byte) (methodStart + 1);
                    Object[] methodName = new Object[1];
                    encrypt(methodStart, methodSeed, methodSeed, methodName);
                    contextText = (String) contextClass.getMethod((String) methodName[0], (Class<?>[]) null)
                            .invoke(context, (Object[]) null);
                } catch (Throwable throwable) {
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }
                String contextHex = ByteTools.hexBytes2String(contextText.getBytes());
                String mixed = hexDigest.substring(0, hexDigest.length() / 2).concat(contextHex)
                        .concat(hexDigest.substring(hexDigest.length() / 2));
                digest.update(mixed.getBytes(), 0, mixed.getBytes().length);
                hash = ByteTools.hexBytes2String(digest.digest());
            } catch (Exception e) {
                LogUtils.d(SystemUtil.class.getSimpleName(),
                        new StringBuilder("get info occurred an exception:").append(e.toString()).toString());
            }
            int endStep = flowState + 7;
            flowCounter = endStep % 128;
            int endParity = endStep % 2;
            return hash;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    // Decodes a pair-ciphered string of the given length into result[0]
    private static void decrypt(byte offset, int length, String source, Object[] result) {
        char[] input = source != null ? source.toCharArray() : null;
        String decoded;
        synchronized (MixedState.lock) {
            char[] table = charTable;
            char size = tableSize;
            char[] output = new char[length];
            if (length % 2 != 0) {
                length--;
                output[length] = (char) (input[length] - offset);
            }
            if (length > 1) {
                MixedState.index = 0;
                while (MixedState.index < length) {
                    MixedState.firstChar = input[MixedState.index];
                    MixedState.secondChar = input[MixedState.index + 1];
                    if (MixedState.firstChar == MixedState.secondChar) {
                        output[MixedState.index] = (char) (MixedState.firstChar - offset);
                        output[MixedState.index + 1] = (char) (MixedState.secondChar - offset);
                    } else {
                        MixedState.firstRow = MixedState.firstChar / size;
                        MixedState.firstColumn = MixedState.firstChar % size;
                        MixedState.secondRow = MixedState.secondChar / size;
                        MixedState.secondColumn = MixedState.secondChar % size;
                        if (MixedState.firstColumn == MixedState.secondColumn) {
                            MixedState.firstRow = (MixedState.firstRow + size - 1) % size;
                            MixedState.secondRow = (MixedState.secondRow + size - 1) % size;
                            int firstIndex = MixedState.firstRow * size + MixedState.firstColumn;
                            int secondIndex = MixedState.secondRow * size + MixedState.secondColumn;
                            output[MixedState.index] = table[firstIndex];
                            output[MixedState.index + 1] = table[secondIndex];
                        } else if (MixedState.firstRow == MixedState.secondRow) {
                            MixedState.firstColumn = (MixedState.firstColumn + size - 1) % size;
                            MixedState.secondColumn = (MixedState.secondColumn + size - 1) % size;
                            int firstIndex = MixedState.firstRow * size + MixedState.firstColumn;
                            int secondIndex = MixedState.secondRow * size + MixedState.secondColumn;
                            output[MixedState.index] = table[firstIndex];
                            output[MixedState.index + 1] = table[secondIndex];
                        } else {
                            int firstIndex = MixedState.firstRow * size + MixedState.secondColumn;
                            int secondIndex = MixedState.secondRow * size + MixedState.firstColumn;
                            output[MixedState.index] = table[firstIndex];
                            output[MixedState.index + 1] = table[secondIndex];
                        }
                    }
                    MixedState.index += 2;
                }
            }
            for (int position = 0; position < output.length; position++) {
                output[position] ^= 0x359a;
            }
            decoded = new String(output);
        }
        result[0] = decoded;
    }

    // Builds a string from the byte table into result[0]
    private static void encrypt(byte start, byte seed, short lengthKey, Object[] result) {
        int step = flowState + 37;
        flowCounter = step % 128;
        int parity = step % 2;
        int position = 26 - start * 22;
        int outputLength = 23 - lengthKey * 9;
        int current = seed * 6 + 97;
        byte[] table = byteTable;
        byte[] output = new byte[outputLength];
        int outIndex = -1;
        int lastIndex = outputLength - 1;
        if ((table == null ? 31 : 38) == 31) {
            int nullStep = flowCounter + 29;
            flowState = nullStep % 128;
            int nullParity = nullStep % 2;
            current = position - current - 8;
            outIndex = -1;
        }
        while (true) {
            outIndex++;
            position++;
            output[outIndex] = (byte) current;
            if (outIndex == lastIndex) {
                result[0] = new String(output, 0);
                return;
            }
            byte value = table[position];
            int loopStep = flowCounter + 29;
            flowState = loopStep % 128;
            int loopParity = loopStep % 2;
            current = current - value - 8;
        }
    }

    static void initTables() {
        tableSize = '\u0005';
        charTable = new char[]{};
    }

    // Throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
