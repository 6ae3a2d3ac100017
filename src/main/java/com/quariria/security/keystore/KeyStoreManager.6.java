package com.quariria.security.keystore;

import android.content.Context;
import com.quariria.security.SecurityCallback;
import com.quariria.security.core.config.KeyStoreConfig;
import com.quariria.security.core.ta.key.KeyBackend;
import com.quariria.security.log.EngineLog;

import java.lang.ref.WeakReference;

public final class KeyStoreManager {

    /**
     * These are static, so every instance and thread shares them. Opcode -27 writes savedRegB and
     * opcode -26 reads savedRegA.
     */
    static int savedRegA;
    static int savedRegB;
    /**
     * The Context is held weakly so this manager does not keep it alive. It may be cleared at any
     * time.
     */
    private WeakReference<Context> contextRef;
    /**
     * execute reads bytes at indexes 8, 10, 71 and 974 of this table as keys and salts. The table
     * must therefore hold at least 975 entries.
     */
    public static final byte[] stringTable = null;
    public static final int tableLength;
    KeyStoreConfig session;

    private static byte[] scratchBytes;
    private SecurityCallback callback;

    // Runs the encoded instruction program and returns its string result.
    private String execute() {
        try {
            // Each call gets its own holder. Apart from the two static registers, no interpreter
            // state is carried from one call to the next.
            EngineStateHolder stack = new EngineStateHolder(this);
            byte textKey = (byte) stringTable[71];
            Object[] textOut = new Object[1];
            decodeString((short) 1113, textKey, (short) 1204, textOut);
            String programText = (String) textOut[0];
            byte argKey = (byte) stringTable[10];
            Object[] argOut = new Object[1];
            // The salt depends on a table byte. For example, if argKey were 0x05, the salt would
            // be 0x05 | 0x16b2 = 0x16b7.
            decodeString((short) 1380, argKey, (short) (argKey | 0x16b2), argOut);
            String programArg = (String) argOut[0];
            short typeId;
            byte typeKey;
            short typeSalt;
            Object[] elements;
            try {
                Object[] args = {programArg};
                typeId = (short) 1365;
                typeKey = (byte) 62;
                typeSalt = (short) 2199;
                Object[] out = new Object[1];
                decodeString(typeId, typeKey, typeSalt, out);
                Class<?> type = Class.forName((String) out[0]);
                byte nameKey = (byte) stringTable[8];
                Object[] out1 = new Object[1];
                decodeString((short) 1376, nameKey, (short) 6802, out1);
                String methodName = (String) out1[0];
                Class[] paramTypes = new Class[1];
                Object[] out2 = new Object[1];
                // Decoding the same id, key and salt again gives the same class name. The method
                // is therefore looked up with a parameter of the same class that declares it.
                decodeString(typeId, typeKey, typeSalt, out2);
                paramTypes[0] = Class.forName((String) out2[0]);
                // The decoded one-argument method is called on programText with programArg, and
                // its result must be an Object[]. These elements form the program.
                elements = (Object[]) type.getMethod(methodName, paramTypes).invoke(programText, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Each element yields exactly one instruction. If elements is empty, the first read of
            // instructions[0] throws ArrayIndexOutOfBoundsException, and that is outside the
            // recoverable range.
            int[] instructions = new int[elements.length];
            for (int index = 0; index < elements.length; index++) {
                Object element = elements[index];
                short wrapperId;
                Object converted;
                try {
                    Object[] args = {element};
                    wrapperId = (short) 1364;
                    short wrapperSalt = (short) (tableLength | 0x1a10);
                    Object[] out = new Object[1];
                    decodeString(wrapperId, typeKey, wrapperSalt, out);
                    Class<?> wrapperType = Class.forName((String) out[0]);
                    short nameId = (short) 1374;
                    Object[] out1 = new Object[1];
                    // The key is derived from the id. 1374 is 0x55E, and 0x5E & 0xEB = 0x4A, so
                    // the key is 74.
                    decodeString(nameId, (byte) (nameId & 0xeb), (short) 1801, out1);
                    String convertName = (String) out1[0];
                    Class[] paramTypes = new Class[1];
                    Object[] out2 = new Object[1];
                    decodeString(typeId, typeKey, typeSalt, out2);
                    paramTypes[0] = Class.forName((String) out2[0]);
                    // The receiver is null, so the conversion method must be static on the decoded
                    // wrapper class.
                    converted = wrapperType.getMethod(convertName, paramTypes).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int value;
                try {
                    short wrapperSalt = (short) (tableLength | 0x1a10);
                    Object[] out = new Object[1];
                    // wrapperId is always assigned here, because the block that sets it either
                    // completes or throws out of the loop.
                    decodeString(wrapperId, typeKey, wrapperSalt, out);
                    Class<?> wrapperType = Class.forName((String) out[0]);
                    Object[] out1 = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, out1);
                    // The no-argument method's result is cast to Integer and unboxed. A null
                    // result throws NullPointerException here.
                    value = (Integer) wrapperType.getMethod((String) out1[0], null).invoke(converted, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                instructions[index] = value;
            }
            // Execution starts at instruction 0. nextPc is pc + 1 by default. A case that sets pc
            // and uses continue jumps there directly and skips the assignment at the bottom of the
            // loop.
            int pc = 0;
            while (true) {
                int nextPc = pc + 1;
                // The labels route each opcode. "break step" moves on to nextPc with no more work.
                // "break finish" runs go(4) first. "break invoke" makes the reflective call below
                // with target and argument. "break failure" sends the error to the recovery check.
                step: {
                    Throwable error;
                    failure: {
                        finish: {
                            Object target;
                            Object argument;
                            invoke: {
                                try {
                                    // go returns the opcode for the raw instruction. Only the
                                    // negative codes listed here do anything. Any other value
                                    // moves straight on to the next instruction.
                                    switch (stack.go(instructions[pc])) {
                                        case -37:
                                            pc = 74;
                                            continue;
                                        case -36:
                                            {
                                                stack.go(24);
                                                switch (stack.flag) {
                                                    case 0:
                                                        pc = 53;
                                                        continue;
                                                    default:
                                                        pc = 35;
                                                        continue;
                                                }
                                            }
                                        case -35:
                                            pc = 69;
                                            continue;
                                        case -34:
                                            {
                                                stack.go(24);
                                                if (stack.flag != 35) {
                                                    pc = 19;
                                                    continue;
                                                }
                                                pc = 12;
                                                continue;
                                            }
                                        case -33:
                                            pc = 39;
                                            continue;
                                        case -32:
                                            pc = 68;
                                            continue;
                                        case -31:
                                            {
                                                stack.go(21);
                                                if (stack.flag == 0) {
                                                    pc = 67;
                                                    continue;
                                                }
                                                break step;
                                            }
                                        case -30:
                                            pc = 75;
                                            continue;
                                        case -29:
                                            pc = 77;
                                            continue;
                                        case -28:
                                            {
                                                stack.go(21);
                                                if (stack.flag == 0) {
                                                    pc = 52;
                                                    continue;
                                                }
                                                break step;
                                            }
                                        case -27:
                                            {
                                                // The operand pattern here is the same in the cases
                                                // that follow. intOperand gives the number of values
                                                // to read, go(2) prepares them, and each later go(3)
                                                // leaves one value in objectResult.
                                                stack.intOperand = 1;
                                                stack.go(2);
                                                stack.go(16);
                                                // The flag lands in the shared static register, not
                                                // in the holder, so other calls will see it.
                                                savedRegB = stack.flag;
                                                break step;
                                            }
                                        case -26:
                                            {
                                                stack.intOperand = savedRegA;
                                                stack.go(11);
                                                break step;
                                            }
                                        case -25:
                                            pc = 19;
                                            continue;
                                        case -24:
                                            {
                                                // This is the only normal exit. The value left in
                                                // objectResult must be a String, or the cast throws
                                                // ClassCastException.
                                                stack.go(7);
                                                return (String) stack.objectResult;
                                            }
                                        case -23:
                                            pc = 1;
                                            continue;
                                        case -22:
                                            pc = 57;
                                            continue;
                                        case -21:
                                            pc = 30;
                                            continue;
                                        case -20:
                                            {
                                                stack.intOperand = 2;
                                                stack.go(2);
                                                stack.go(3);
                                                // Values come out in a fixed order: the first read
                                                // is the tag and the second is the message.
                                                String tag = (String) stack.objectResult;
                                                stack.go(3);
                                                EngineLog.logErrorWithTag(tag, (String) stack.objectResult);
                                                break step;
                                            }
                                        case -19:
                                            {
                                                stack.intOperand = 1;
                                                stack.go(2);
                                                stack.go(3);
                                                // toString() throws NullPointerException on a null
                                                // value. That error then goes to the recovery check.
                                                stack.entryValue = stack.objectResult.toString();
                                                break finish;
                                            }
                                        case -18:
                                            {
                                                stack.intOperand = 2;
                                                stack.go(2);
                                                stack.go(3);
                                                // The first value read is the receiver and the
                                                // second is the argument for the call made after
                                                // "break invoke".
                                                target = stack.objectResult;
                                                stack.go(3);
                                                argument = stack.objectResult;
                                                break invoke;
                                            }
                                        case -17:
                                            {
                                                stack.intOperand = 1;
                                                stack.go(2);
                                                stack.go(3);
                                                Object receiver = stack.objectResult;
                                                short classId = (short) 1362;
                                                short classSalt = (short) 3683;
                                                Object result;
                                                try {
                                                    Object[] out = new Object[1];
                                                    decodeString(classId, typeKey, classSalt, out);
                                                    Class<?> type = Class.forName((String) out[0]);
                                                    short nameSalt = (short) (tableLength | 0x544);
                                                    Object[] out1 = new Object[1];
                                                    decodeString((short) 1371, (byte) 59, nameSalt, out1);
                                                    result = type.getMethod((String) out1[0], null).invoke(receiver, null);
                                                } catch (Throwable e1) {
                                                    Throwable cause = e1.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw e1;
                                                }
                                                stack.entryValue = result;
                                                break;
                                            }
                                        case -16:
                                            {
                                                stack.intOperand = 1;
                                                stack.go(2);
                                                stack.go(3);
                                                Object uri = stack.objectResult;
                                                Object instance;
                                                try {
                                                    Object[] args = {uri};
                                                    Object[] out = new Object[1];
                                                    // This id, key and salt are the same ones used for
                                                    // the class in the invoke step below. The
                                                    // constructor takes one parameter of the class
                                                    // decoded from typeId.
                                                    decodeString((short) 1358, typeKey, (short) (typeKey | 0x1401), out);
                                                    Class<?> type = Class.forName((String) out[0]);
                                                    Class[] paramTypes = new Class[1];
                                                    Object[] out1 = new Object[1];
                                                    decodeString(typeId, typeKey, typeSalt, out1);
                                                    paramTypes[0] = Class.forName((String) out1[0]);
                                                    instance = type.getDeclaredConstructor(paramTypes).newInstance(args);
                                                } catch (Throwable e1) {
                                                    Throwable cause = e1.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw e1;
                                                }
                                                stack.entryValue = instance;
                                                break;
                                            }
                                        case -15:
                                            stack.entryValue = "readPublicKey: catch exception when checkImportResult ";
                                            break;
                                        case -14:
                                            stack.entryValue = "TaAdmin";
                                            break;
                                        case -13:
                                            pc = 45;
                                            continue;
                                        case -12:
                                            pc = 41;
                                            continue;
                                        case -11:
                                            {
                                                stack.intOperand = 2;
                                                stack.go(2);
                                                stack.go(3);
                                                byte[] data = (byte[]) stack.objectResult;
                                                stack.go(16);
                                                int flagValue = stack.flag;
                                                Object result;
                                                try {
                                                    Object[] args = new Object[2];
                                                    // The static method takes the byte array first and
                                                    // the int second, matching the byte[].class,
                                                    // int.class lookup.
                                                    args[1] = flagValue;
                                                    args[0] = data;
                                                    byte classKey = (byte) stringTable[974];
                                                    Object[] out = new Object[1];
                                                    decodeString((short) 1362, classKey, (short) 711, out);
                                                    Class<?> type = Class.forName((String) out[0]);
                                                    Object[] out1 = new Object[1];
                                                    decodeString((short) 1367, (byte) 57, (short) 1541, out1);
                                                    result = type.getMethod((String) out1[0], byte[].class, int.class)
                                                            .invoke(null, args);
                                                } catch (Throwable e1) {
                                                    Throwable cause = e1.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw e1;
                                                }
                                                stack.entryValue = result;
                                                break;
                                            }
                                        case -10:
                                            {
                                                stack.intOperand = 1;
                                                stack.go(2);
                                                stack.go(3);
                                                Object receiver = stack.objectResult;
                                                short classId = (short) 1358;
                                                short classSalt = (short) 1509;
                                                Object result;
                                                try {
                                                    Object[] out = new Object[1];
                                                    decodeString(classId, typeKey, classSalt, out);
                                                    Class<?> type = Class.forName((String) out[0]);
                                                    Object[] out1 = new Object[1];
                                                    decodeString((short) 1371, (byte) 59, (short) 5906, out1);
                                                    result = type.getMethod((String) out1[0], null).invoke(receiver, null);
                                                } catch (Throwable e1) {
                                                    Throwable cause = e1.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw e1;
                                                }
                                                stack.entryValue = result;
                                                break;
                                            }
                                        case -9:
                                            {
                                                stack.intOperand = 1;
                                                stack.go(2);
                                                stack.go(3);
                                                Object receiver = stack.objectResult;
                                                short classId = (short) 1360;
                                                short classSalt = (short) 8161;
                                                Object result;
                                                try {
                                                    Object[] out = new Object[1];
                                                    decodeString(classId, typeKey, classSalt, out);
                                                    Class<?> type = Class.forName((String) out[0]);
                                                    Object[] out1 = new Object[1];
                                                    decodeString((short) 1372, (byte) 59, (short) 7221, out1);
                                                    result = type.getMethod((String) out1[0], null).invoke(receiver, null);
                                                } catch (Throwable e1) {
                                                    Throwable cause = e1.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw e1;
                                                }
                                                stack.entryValue = result;
                                                break;
                                            }
                                        case -8:
                                            pc = 70;
                                            continue;
                                        case -7:
                                            pc = 72;
                                            continue;
                                        case -6:
                                            {
                                                stack.go(5);
                                                if (stack.flag == 0) {
                                                    pc = 11;
                                                    continue;
                                                }
                                                break step;
                                            }
                                        case -5:
                                            {
                                                stack.intOperand = 2;
                                                stack.go(2);
                                                stack.go(3);
                                                // The first value read must be a KeyBackend and the
                                                // second the String passed to getKeyPair.
                                                KeyBackend backend = (KeyBackend) stack.objectResult;
                                                stack.go(3);
                                                stack.entryValue = backend.getKeyPair((String) stack.objectResult);
                                                break;
                                            }
                                        case -4:
                                            stack.entryValue = "BAo0O01I532oil";
                                            break;
                                        case -3:
                                            {
                                                stack.intOperand = 1;
                                                stack.go(2);
                                                stack.go(3);
                                                // The receiver is whichever KeyStoreManager was read
                                                // from the holder, which is not necessarily this
                                                // instance.
                                                stack.entryValue = ((KeyStoreManager) stack.objectResult).getKeyBackend();
                                                break;
                                            }
                                        case -2:
                                            // An empty string is stored as entryValue and
                                            // committed by go(4).
                                            stack.entryValue = "";
                                            break;
                                        case -1:
                                            pc = 32;
                                            continue;
                                        default:
                                            break step;
                                    }
                                    // A plain break from a case reaches this go(4), which follows
                                    // the case's entryValue write. Cases that end with "break
                                    // step" skip it.
                                    stack.go(4);
                                    break step;
                                } catch (Throwable e1) {
                                    error = e1;
                                    break failure;
                                }
                            }
                            Object invoked;
                            try {
                                // target and argument were set only by opcode -18, since "break
                                // invoke" is reachable from that case alone.
                                Object[] args = {argument};
                                Object[] out = new Object[1];
                                decodeString((short) 1358, typeKey, (short) (typeKey | 0x1401), out);
                                Class<?> type = Class.forName((String) out[0]);
                                byte nameKey = (byte) stringTable[974];
                                short nameSalt = (short) stringTable[10];
                                Object[] out1 = new Object[1];
                                decodeString((short) 1375, nameKey, nameSalt, out1);
                                String methodName = (String) out1[0];
                                Class[] paramTypes = new Class[1];
                                Object[] out2 = new Object[1];
                                decodeString(typeId, typeKey, typeSalt, out2);
                                paramTypes[0] = Class.forName((String) out2[0]);
                                invoked = type.getMethod(methodName, paramTypes).invoke(target, args);
                            } catch (Throwable e1) {
                                try {
                                    Throwable cause = e1.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e1;
                                } catch (Throwable e2) {
                                    error = e2;
                                    break failure;
                                }
                            }
                            try {
                                stack.entryValue = invoked;
                            } catch (Throwable e1) {
                                error = e1;
                                break failure;
                            }
                        }
                        try {
                            // This step runs after both "break finish" and a completed invoke. An
                            // error thrown by go(4) here still goes through the recovery check.
                            stack.go(4);
                            break step;
                        } catch (Throwable e1) {
                            error = e1;
                        }
                    }
                    // A thrown error is recovered only if it is an instance of the decoded class
                    // and nextPc is 3 to 12, or 12 to 19. Both checks decode the same class, so
                    // together they mean nextPc 3 to 19, which is an instruction at pc 2 to 18.
                    // Any other error is rethrown and reaches rethrow$ below.
                    short classId = (short) 1362;
                    short classSalt = (short) 5810;
                    Object[] out = new Object[1];
                    decodeString(classId, typeKey, classSalt, out);
                    if (!Class.forName((String) out[0]).isInstance(error) || nextPc < 3 || nextPc > 12) {
                        Object[] out1 = new Object[1];
                        decodeString(classId, typeKey, classSalt, out1);
                        if (!Class.forName((String) out1[0]).isInstance(error) || nextPc < 12 || nextPc > 19) {
                            throw error;
                        }
                    }
                    // After recovery, execution goes on at instruction 20, with the error stored
                    // as entryValue before go(29) runs. The recovery target is fixed and does not
                    // depend on where the error came from.
                    nextPc = 20;
                    stack.entryValue = error;
                    stack.go(29);
                }
                pc = nextPc;
            }
        } catch (Throwable thrown) {
            // Every throwable that is not recovered, including one thrown by the recovery check,
            // is passed to rethrow$ and its result is thrown.
            throw rethrow$(thrown);
        }
    }

}
