package com.quariria.security.keystore;

import android.content.Context;
import com.quariria.security.SecurityCallback;
import com.quariria.security.core.config.KeyStoreConfig;
import com.quariria.security.core.ta.key.KeyBackend;
import com.quariria.security.log.EngineLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.KeyStore;

public final class KeyStoreManager {

    public static final int blockSize;
    public static final byte[] stringTable = null;
    public static final int tableLength;
    KeyStoreConfig session;
    private static byte[] scratchBytes;
    private SecurityCallback callback;
    private WeakReference<Context> contextRef;
    private KeyStore keyStore = null;
    static int savedRegA;
    static int savedRegB;

    // 通过解释器逐条执行指令序列，出错时跳转到对应的异常处理入口
    private byte[] runScript(String opcodeStream, byte[] input, byte[] extra, int count) {
        try {
            Interpreter machine = new Interpreter(this, opcodeStream, input, extra, count);
            byte[] callBuffer = stringTable;
            short firstKey = (short) callBuffer[10];
            byte keyOffset = (byte) callBuffer[71];
            Object[] decodeResult = new Object[1];
            decryptString(firstKey, keyOffset, (short) (keyOffset | 0x1428), decodeResult);
            String interpretKey = (String) decodeResult[0];
            byte thirdKey = (byte) stringTable[10];
            Object[] keyRaw = new Object[1];
            decryptString((short) 1380, thirdKey, (short) (thirdKey | 0x16b2), keyRaw);
            // 将keyRaw中的第0个值转换为字符串赋值给keyString
            String keyString = (String) keyRaw[0];

            short commonIndex = (short) 1365;
            byte commonKey = (byte) 62;
            short commonSalt = (short) 2199;
            Object result;
            try {
                // 动态调用反射
                Object[] invokeArgs = {keyString};
                Object[] classOut = new Object[1];
                decryptString(commonIndex, commonKey, commonSalt, classOut);
                Class<?> targetClass = Class.forName((String) classOut[0]);
                byte methodKey = (byte) stringTable[8];
                Object[] methodOut = new Object[1];
                decryptString((short) 1376, methodKey, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramOut = new Object[1];
                decryptString(commonIndex, commonKey, commonSalt, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                result = targetClass.getMethod(methodName, paramTypes).invoke(interpretKey, invokeArgs);
            } catch (Throwable throwable) {
                // 抛出导致异常的真实错误
                Throwable cause = throwable.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw throwable;
            }

            Object[] objArr = (Object[]) result;
            int length = objArr.length;
            // 将各项转换为整数指令
            int[] intArray = new int[length];
            for (int index = 0; index < length; index++) {
                Object value = objArr[index];
                short integerIndex = (short) 1364;
                short integerSalt = (short) (tableLength | 0x1a10);
                Object intObject;
                try {
                    Object[] argsTmp = {value};
                    Object[] classOut = new Object[1];
                    decryptString(integerIndex, commonKey, integerSalt, classOut);
                    Class<?> c = Class.forName((String) classOut[0]);
                    short nameIndex = (short) 1374;
                    Object[] nameOut = new Object[1];
                    decryptString(nameIndex, (byte) (nameIndex & 0xeb), (short) 1801, nameOut);
                    String methodName = (String) nameOut[0];
                    Class[] paramTypes = new Class[1];
                    Object[] paramOut = new Object[1];
                    decryptString(commonIndex, commonKey, commonSalt, paramOut);
                    paramTypes[0] = Class.forName((String) paramOut[0]);
                    intObject = c.getMethod(methodName, paramTypes).invoke(null, argsTmp);
                } catch (Throwable throwable) {
                    // 抛出导致异常的真实错误
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }

                int intValue;
                try {
                    Object[] classOut = new Object[1];
                    decryptString(integerIndex, commonKey, integerSalt, classOut);
                    Class<?> c = Class.forName((String) classOut[0]);
                    Object[] nameOut = new Object[1];
                    decryptString((short) 1373, (byte) 61, (short) 1795, nameOut);
                    intValue = (Integer) c.getMethod((String) nameOut[0]).invoke(intObject);
                } catch (Throwable throwable) {
                    // 抛出导致异常的真实错误
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }

                intArray[index] = intValue;
            }

            int pc = 0;
            while (true) {
                int nextPc = pc + 1;
                try {
                    int op = machine.execute(intArray[pc]);
                    switch (op) {
                        case -107:
                            pc = 369;
                            break;
                        case -106:
                            machine.execute(24);
                            if (machine.flag == 56) {
                                pc = 45;
                            } else {
                                pc = 307;
                            }
                            break;
                        case -105:
                            pc = 364;
                            break;
                        case -104:
                            machine.execute(24);
                            if (machine.flag == 72) {
                                pc = 347;
                            } else {
                                pc = 283;
                            }
                            break;
                        case -103:
                            pc = 1;
                            break;
                        case -102:
                            pc = 363;
                            break;
                        case -101:
                            machine.execute(18);
                            if (machine.flag == 0) {
                                pc = 362;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -100:
                            pc = 365;
                            break;
                        case -99:
                            pc = 367;
                            break;
                        case -98:
                            machine.execute(18);
                            if (machine.flag == 0) {
                                pc = 345;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -97:
                            pc = 148;
                            break;
                        case -96:
                            pc = 337;
                            break;
                        case -95:
                            machine.execute(21);
                            if (machine.flag == 0) {
                                pc = 336;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -94:
                            pc = 114;
                            break;
                        case -93:
                            pc = 326;
                            break;
                        case -92:
                            machine.execute(21);
                            if (machine.flag == 0) {
                                pc = 325;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -91:
                            pc = 37;
                            break;
                        case -90:
                            pc = 316;
                            break;
                        case -89:
                            machine.execute(18);
                            if (machine.flag == 0) {
                                pc = 315;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -88:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(16);
                            savedRegA = machine.flag;
                            pc = nextPc;
                            break;
                        case -87:
                            machine.intOperand = savedRegB;
                            machine.execute(11);
                            pc = nextPc;
                            break;
                        case -86:
                            pc = 211;
                            break;
                        case -85:
                            pc = 306;
                            break;
                        case -84:
                            machine.execute(21);
                            if (machine.flag == 0) {
                                pc = 305;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -83:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(16);
                            savedRegB = machine.flag;
                            pc = nextPc;
                            break;
                        case -82:
                            machine.intOperand = savedRegA;
                            machine.execute(11);
                            pc = nextPc;
                            break;
                        case -81:
                            pc = 61;
                            break;
                        case -80:
                            pc = 351;
                            break;
                        case -79: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            Object encodedString = machine.objectResult;
                            Object encoded;
                            try {
                                Object[] encodedArray = {encodedString};
                                byte sixKey = (byte) stringTable[974];
                                Object[] encodedOut = new Object[1];
                                decryptString(commonIndex, sixKey, (short) 6268, encodedOut);
                                Class<?> c = Class.forName((String) encodedOut[0]);
                                short nameIndex = (short) 1362;
                                Object[] nameOut = new Object[1];
                                decryptString(nameIndex, (byte) 59, (short) 6625, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] paramTypes = new Class[1];
                                Object[] paramOut = new Object[1];
                                decryptString(nameIndex, commonKey, (short) 3683, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                encoded = c.getMethod(methodName, paramTypes).invoke(null, encodedArray);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = encoded;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -78:
                            machine.entryValue = "\n";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -77: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            Object value;
                            try {
                                Object[] classOut = new Object[1];
                                decryptString((short) 1362, commonKey, (short) 3683, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                short nameSalt = (short) (tableLength | 0x544);
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1371, (byte) 59, nameSalt, nameOut);
                                value = c.getMethod((String) nameOut[0]).invoke(target);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -76:
                            machine.entryValue = ": ";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -75:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            machine.entryValue = ((Class) machine.objectResult).getName();
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -74:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            machine.entryValue = machine.objectResult.getClass();
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -73:
                            machine.entryValue = "";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -72: {
                            machine.intOperand = 2;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            machine.execute(16);
                            int intArgument = machine.flag;
                            Object value;
                            try {
                                Object[] callArgs = {intArgument};
                                Object[] classOut = new Object[1];
                                decryptString((short) 1358, commonKey, (short) (commonKey | 0x1401), classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                byte nameKey = (byte) stringTable[974];
                                short nameSalt = (short) stringTable[10];
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1375, nameKey, nameSalt, nameOut);
                                value = c.getMethod((String) nameOut[0], int.class).invoke(target, callArgs);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -71:
                            machine.entryValue = ", mode=";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -70:
                            machine.entryValue = "doCipherOperate: exception, alias=";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -69:
                            machine.execute(7);
                            return (byte[]) machine.objectResult;
                        case -68:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            machine.entryValue = (byte[]) machine.objectResult;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -67:
                            pc = 209;
                            break;
                        case -66:
                            pc = 206;
                            break;
                        case -65:
                            machine.execute(5);
                            if (machine.flag == 0) {
                                pc = 205;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -64:
                            pc = 294;
                            break;
                        case -63: {
                            Object[] out = new Object[1];
                            decryptString((short) 1340, commonKey, (short) 6592, out);
                            machine.entryValue = Class.forName((String) out[0]);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -62: {
                            Object[] out = new Object[1];
                            decryptString((short) 1364, commonKey, (short) 5770, out);
                            machine.entryValue = Class.forName((String) out[0]);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -61: {
                            short classSalt = (short) (tableLength | 0x1a10);
                            Object[] classOut = new Object[1];
                            decryptString((short) 1364, commonKey, classSalt, classOut);
                            Class<?> c = Class.forName((String) classOut[0]);
                            byte fieldKey = (byte) stringTable[934];
                            Object[] fieldOut = new Object[1];
                            decryptString((short) 1377, fieldKey, (short) (fieldKey | 0x1857), fieldOut);
                            Field field = c.getField((String) fieldOut[0]);
                            machine.entryValue = field.get(null);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -60: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(16);
                            int intArgument = machine.flag;
                            Object value;
                            try {
                                Object[] callArgs = {intArgument};
                                short classSalt = (short) (tableLength | 0x1a10);
                                Object[] classOut = new Object[1];
                                decryptString((short) 1364, commonKey, classSalt, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                short nameIndex = (short) 1374;
                                Object[] nameOut = new Object[1];
                                decryptString(nameIndex, (byte) (nameIndex & 0xeb), (short) 1801, nameOut);
                                value = c.getMethod((String) nameOut[0], int.class).invoke(null, callArgs);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -59:
                            pc = 146;
                            break;
                        case -58:
                            pc = 143;
                            break;
                        case -57:
                            machine.execute(5);
                            if (machine.flag == 0) {
                                pc = 142;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -56:
                            pc = 327;
                            break;
                        case -55: {
                            machine.intOperand = 2;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            machine.execute(3);
                            Object argument = machine.objectResult;
                            Object value;
                            try {
                                Object[] callArgs = {argument};
                                Object[] classOut = new Object[1];
                                decryptString((short) 1352, commonKey, (short) 3205, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                short nameIndex = (short) 1370;
                                Object[] nameOut = new Object[1];
                                decryptString(nameIndex, (byte) (nameIndex & 0xe7), (short) 5825, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] paramTypes = new Class[1];
                                byte paramKey = (byte) -stringTable[1358];
                                Object[] paramOut = new Object[1];
                                decryptString((short) 1362, paramKey, (short) 1222, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                value = c.getMethod(methodName, paramTypes).invoke(target, callArgs);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -54: {
                            machine.intOperand = 2;
                            machine.execute(2);
                            machine.execute(3);
                            Class constructorOwner = (Class) machine.objectResult;
                            machine.execute(3);
                            machine.entryValue = constructorOwner.getDeclaredConstructor((Class[]) machine.objectResult);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -53:
                            machine.entryValue = byte[].class;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -52:
                            pc = 112;
                            break;
                        case -51:
                            pc = 109;
                            break;
                        case -50:
                            machine.execute(5);
                            if (machine.flag == 0) {
                                pc = 108;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -49:
                            pc = 317;
                            break;
                        case -48: {
                            machine.intOperand = 3;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            machine.execute(3);
                            Object firstArgument = machine.objectResult;
                            machine.execute(3);
                            Object secondArgument = machine.objectResult;
                            Object value;
                            try {
                                Object[] callArgs = {firstArgument, secondArgument};
                                Object[] classOut = new Object[1];
                                decryptString((short) 1357, commonKey, (short) 6294, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1375, (byte) 61, (short) 7226, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] paramTypes = new Class[2];
                                short firstSalt = (short) (tableLength | 0x150);
                                Object[] firstOut = new Object[1];
                                decryptString(commonIndex, commonKey, firstSalt, firstOut);
                                paramTypes[0] = Class.forName((String) firstOut[0]);
                                byte secondKey = (byte) -stringTable[1358];
                                Object[] secondOut = new Object[1];
                                decryptString((short) 1362, secondKey, (short) 1222, secondOut);
                                paramTypes[1] = Class.forName((String) secondOut[0]);
                                value = c.getMethod(methodName, paramTypes).invoke(target, callArgs);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -47: {
                            machine.intOperand = 3;
                            machine.execute(2);
                            machine.execute(3);
                            Class methodOwner = (Class) machine.objectResult;
                            machine.execute(3);
                            String methodName = (String) machine.objectResult;
                            machine.execute(3);
                            machine.entryValue = methodOwner.getMethod(methodName, (Class[]) machine.objectResult);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -46: {
                            Object[] outTmp = new Object[1];
                            decryptString(commonIndex, commonKey, commonSalt, outTmp);
                            machine.entryValue = Class.forName((String) outTmp[0]);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -45:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(16);
                            machine.entryValue = new Class[machine.flag];
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -44:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            machine.entryValue = Class.forName((String) machine.objectResult);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -43: {
                            machine.intOperand = 3;
                            machine.execute(2);
                            machine.execute(16);
                            int tableIndex = machine.flag;
                            machine.execute(16);
                            short tableKey = (short) machine.flag;
                            machine.execute(16);
                            short tableSalt = (short) machine.flag;
                            Object[] out = new Object[1];
                            decodeTableString(tableIndex, tableKey, tableSalt, out);
                            machine.entryValue = (String) out[0];
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -42:
                            machine.entryValue = scratchBytes;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -41:
                            machine.intOperand = blockSize;
                            machine.execute(11);
                            pc = nextPc;
                            break;
                        case -40: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(16);
                            int arrayLength = machine.flag;
                            short componentSalt = (short) (tableLength | 0x150);
                            Object[] out = new Object[1];
                            decryptString(commonIndex, commonKey, componentSalt, out);
                            machine.entryValue = Array.newInstance(Class.forName((String) out[0]), arrayLength);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -39:
                            machine.execute(7);
                            throw (Throwable) machine.objectResult;
                        case -38:
                            pc = 59;
                            break;
                        case -37:
                            pc = 57;
                            break;
                        case -36:
                            machine.execute(5);
                            if (machine.flag == 0) {
                                pc = 56;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -35: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            Object value;
                            try {
                                Object[] classOut = new Object[1];
                                decryptString((short) 1362, commonKey, (short) 3683, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1373, (byte) 59, (short) 6809, nameOut);
                                value = c.getMethod((String) nameOut[0]).invoke(target);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -34:
                            pc = 285;
                            break;
                        case -33: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            Object value;
                            try {
                                Object[] classOut = new Object[1];
                                decryptString(commonIndex, commonKey, commonSalt, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1375, (byte) 61, (short) 2184, nameOut);
                                value = c.getMethod((String) nameOut[0]).invoke(target);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -32: {
                            machine.intOperand = 3;
                            machine.execute(2);
                            machine.execute(3);
                            int[] sourceData = (int[]) machine.objectResult;
                            machine.execute(3);
                            String xorKey = (String) machine.objectResult;
                            machine.execute(16);
                            boolean isLongString = machine.flag != 0;
                            Object[] out = new Object[1];
                            decodeKeyedString(sourceData, xorKey, isLongString, out);
                            machine.entryValue = (String) out[0];
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -31:
                            machine.entryValue = "";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -30:
                            machine.entryValue = new int[]{};
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -29:
                            pc = 338;
                            break;
                        case -28: {
                            machine.intOperand = 2;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            machine.execute(3);
                            Object argument = machine.objectResult;
                            Object value;
                            try {
                                Object[] callArgs = {argument};
                                Object[] classOut = new Object[1];
                                decryptString(commonIndex, commonKey, commonSalt, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                byte nameKey = (byte) -stringTable[1331];
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1375, nameKey, (short) (nameKey | 0x1680), nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] paramTypes = new Class[1];
                                Object[] paramOut = new Object[1];
                                decryptString(commonIndex, commonKey, commonSalt, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                value = c.getMethod(methodName, paramTypes).invoke(target, callArgs);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -27: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            Object argument = machine.objectResult;
                            Object value;
                            try {
                                Object[] specArgs = {argument};
                                Object[] classOut = new Object[1];
                                decryptString(commonIndex, commonKey, commonSalt, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                short nameIndex = (short) 1374;
                                Object[] nameOut = new Object[1];
                                decryptString(nameIndex, (byte) (nameIndex & 0xeb), (short) 1801, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] paramTypes = new Class[1];
                                short paramSalt = (short) (tableLength | 0x150);
                                Object[] paramOut = new Object[1];
                                decryptString(commonIndex, commonKey, paramSalt, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                value = c.getMethod(methodName, paramTypes).invoke(null, specArgs);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -26:
                            machine.entryValue = "doCipherOperate: secretKey == null, alias=";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -25:
                            pc = 370;
                            break;
                        case -24:
                            pc = 372;
                            break;
                        case -23:
                            machine.execute(31);
                            if (machine.flag == 0) {
                                pc = 36;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -22: {
                            machine.intOperand = 3;
                            machine.execute(2);
                            machine.execute(3);
                            KeyBackend backend = (KeyBackend) machine.objectResult;
                            machine.execute(3);
                            String encryptText = (String) machine.objectResult;
                            machine.execute(3);
                            machine.entryValue = backend.deriveSecretKey(encryptText, (String) machine.objectResult);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -21:
                            pc = 292;
                            break;
                        case -20: {
                            machine.intOperand = 2;
                            machine.execute(2);
                            machine.execute(3);
                            String tag = (String) machine.objectResult;
                            machine.execute(3);
                            String msg = (String) machine.objectResult;
                            EngineLog.logErrorWithTag(tag, msg);
                            pc = nextPc;
                            break;
                        }
                        case -19:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            machine.entryValue = machine.objectResult.toString();
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -18:
                            machine.entryValue = ", compat=false";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -17: {
                            machine.intOperand = 2;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            machine.execute(16);
                            boolean flagArgument = machine.flag != 0;
                            Object value;
                            try {
                                Object[] classParam = {flagArgument};
                                Object[] classOut = new Object[1];
                                decryptString((short) 1358, commonKey, (short) (commonKey | 0x1401), classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                byte nameKey = (byte) stringTable[974];
                                short nameSalt = (short) stringTable[10];
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1375, nameKey, nameSalt, nameOut);
                                value = c.getMethod((String) nameOut[0], boolean.class).invoke(target, classParam);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -16:
                            pc = 288;
                            break;
                        case -15:
                            pc = 22;
                            break;
                        case -14:
                            pc = 20;
                            break;
                        case -13:
                            pc = 18;
                            break;
                        case -12:
                            machine.execute(5);
                            if (machine.flag == 0) {
                                pc = 17;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -11:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            machine.entryValue = ((KeyStoreManager) machine.objectResult).keyStore;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -10:
                            machine.entryValue = ", androidKeyStore=";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -9: {
                            machine.intOperand = 2;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            machine.execute(3);
                            Object argument = machine.objectResult;
                            Object value;
                            try {
                                Object[] encryptParam = {argument};
                                Object[] classOut = new Object[1];
                                decryptString((short) 1358, commonKey, (short) (commonKey | 0x1401), classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                byte nameKey = (byte) stringTable[974];
                                short nameSalt = (short) stringTable[10];
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1375, nameKey, nameSalt, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] paramTypes = new Class[1];
                                Object[] paramOut = new Object[1];
                                decryptString(commonIndex, commonKey, commonSalt, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                value = c.getMethod(methodName, paramTypes).invoke(target, encryptParam);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -8: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            Object argument = machine.objectResult;
                            Object value;
                            try {
                                Object[] providerArray = {argument};
                                Object[] classOut = new Object[1];
                                decryptString((short) 1358, commonKey, (short) (commonKey | 0x1401), classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                Class[] paramTypes = new Class[1];
                                Object[] paramOut = new Object[1];
                                decryptString(commonIndex, commonKey, commonSalt, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                value = c.getDeclaredConstructor(paramTypes).newInstance(providerArray);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -7:
                            machine.entryValue = "doCipherOperate: keyStoreApi is null, alias=";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -6:
                            machine.entryValue = "TaAdmin";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -5:
                            pc = 29;
                            break;
                        case -4:
                            pc = 6;
                            break;
                        case -3:
                            machine.execute(31);
                            if (machine.flag == 0) {
                                pc = 5;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -2:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            machine.entryValue = ((KeyStoreManager) machine.objectResult).getKeyBackend();
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -1:
                            pc = 279;
                            break;
                        default:
                            pc = nextPc;
                            break;
                    }
                } catch (Throwable throwable) {
                    // 按出错指令的位置选择异常处理入口，没有匹配时继续抛出
                    short throwableIndex = (short) 1362;
                    short throwableSalt = (short) 5810;
                    int handlerPc = 249;
                    Object[] typeOut = new Object[1];
                    decryptString(throwableIndex, commonKey, throwableSalt, typeOut);
                    boolean matched = Class.forName((String) typeOut[0]).isInstance(throwable)
                            && nextPc >= 29 && nextPc <= 37;
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 37 && nextPc <= 45;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 45 && nextPc <= 51;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 51 && nextPc <= 57;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 57 && nextPc <= 59;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 59 && nextPc <= 61;
                    }
                    if (!matched && nextPc >= 61 && nextPc <= 99) {
                        handlerPc = 51;
                        matched = true;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 61 && nextPc <= 103;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 103 && nextPc <= 109;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 109 && nextPc <= 112;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 112 && nextPc <= 114;
                    }
                    if (!matched && nextPc >= 114 && nextPc <= 137) {
                        handlerPc = 103;
                        matched = true;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 114 && nextPc <= 137;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 137 && nextPc <= 143;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 143 && nextPc <= 146;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 146 && nextPc <= 148;
                    }
                    if (!matched && nextPc >= 148 && nextPc <= 198) {
                        handlerPc = 137;
                        matched = true;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 148 && nextPc <= 200;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 200 && nextPc <= 206;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 206 && nextPc <= 209;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 209 && nextPc <= 211;
                    }
                    if (!matched && nextPc >= 211 && nextPc <= 249) {
                        handlerPc = 200;
                        matched = true;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 211 && nextPc <= 249;
                    }
                    if (!matched) {
                        if (nextPc < 348 || nextPc > 351) {
                            throw throwable;
                        }
                        handlerPc = 346;
                    }
                    machine.entryValue = throwable;
                    machine.execute(29);
                    pc = handlerPc;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }


}
