package com.quariria.security.keystore;

import android.content.Context;

import com.quariria.security.SecurityCallback;
import com.quariria.security.core.config.KeyStoreConfig;
import com.quariria.security.core.ta.key.KeyBackend;
import com.quariria.security.log.EngineLog;

import java.lang.ref.WeakReference;

/**
 * Holds a session config, a callback and a weakly held Context. genWrapKeyPair drives its work
 * through a StackMachine program decoded at run time.
 */
public final class KeyStoreManager {

    public static final byte[] stringTable = null;
    public static final int tableLength;

    /**
     * Both registers are static, so every KeyStoreManager instance and every concurrent run of the
     * program shares them. Case -32 writes savedRegB and case -31 reads savedRegA.
     */
    static int savedRegA;
    static int savedRegB;
    private static byte[] scratchBytes;

    KeyStoreConfig session;
    private SecurityCallback callback;
    /**
     * Only a WeakReference is held, so this manager does not keep the Context alive. Case -3
     * pushes the reference itself, not the Context it points to.
     */
    private WeakReference<Context> contextRef;

    /**
     * Decodes the opcode program and runs it on the stack machine.
     */
    private void genWrapKeyPair() {
        try {
            StackMachine vm = new StackMachine(this);
            byte programKey = stringTable[71];
            Object[] programOut = new Object[1];
            decryptString((short) 1107, programKey, (short) (programKey | 0x1f14), programOut);
            String programText = (String) programOut[0];
            byte separatorKey = stringTable[10];
            Object[] separatorOut = new Object[1];
            decryptString((short) 1380, separatorKey, (short) (separatorKey | 0x16b2), separatorOut);
            String separator = (String) separatorOut[0];
            short argTypeId;
            byte argTypeKey;
            short argTypeMask;
            Object[] tokens;
            try {
                Object[] args = {separator};
                // These three values are declared outside the try so that the token loop and
                // several switch cases can reuse them. Any change here changes every decode that
                // passes them.
                argTypeId = (short) 1365;
                argTypeKey = (byte) 62;
                argTypeMask = (short) 2199;
                Object[] classOut = new Object[1];
                decryptString(argTypeId, argTypeKey, argTypeMask, classOut);
                Class<?> targetClass = Class.forName((String) classOut[0]);
                byte nameKey = stringTable[8];
                Object[] nameOut = new Object[1];
                decryptString((short) 1376, nameKey, (short) 6802, nameOut);
                String methodName = (String) nameOut[0];
                Class<?>[] paramTypes = new Class<?>[1];
                Object[] paramOut = new Object[1];
                decryptString(argTypeId, argTypeKey, argTypeMask, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                // The call runs on the program text with the separator as its only argument. Its
                // result is cast to Object[], one element per opcode.
                tokens = (Object[]) targetClass.getMethod(methodName, paramTypes).invoke(programText, args);
            } catch (Throwable e) {
                // When a reflective call fails inside its target, the target's own exception is
                // thrown instead of the wrapper. Failures without a cause, such as a missing
                // class, are thrown as they are.
                throw e.getCause() != null ? e.getCause() : e;
            }
            // Each token of the decoded program becomes one opcode.
            int[] opcodes = new int[tokens.length];
            // Each token goes through a static one-argument reflective call and then a no-argument
            // call whose result is cast to Integer. A token that cannot be converted aborts the
            // method before any opcode runs.
            for (int ci = 0; ci < tokens.length; ci++) {
                Object token = tokens[ci];
                short boxTypeId;
                Object boxed;
                try {
                    Object[] args = {token};
                    boxTypeId = (short) 1364;
                    short boxTypeMask = (short) (tableLength | 0x1a10);
                    Object[] classOut = new Object[1];
                    decryptString(boxTypeId, argTypeKey, boxTypeMask, classOut);
                    Class<?> boxClass = Class.forName((String) classOut[0]);
                    short nameId = (short) 1374;
                    Object[] nameOut = new Object[1];
                    decryptString(nameId, (byte) (nameId & 0xeb), (short) 1801, nameOut);
                    String methodName = (String) nameOut[0];
                    Class<?>[] paramTypes = new Class<?>[1];
                    Object[] paramOut = new Object[1];
                    decryptString(argTypeId, argTypeKey, argTypeMask, paramOut);
                    paramTypes[0] = Class.forName((String) paramOut[0]);
                    boxed = boxClass.getMethod(methodName, paramTypes).invoke(null, args);
                } catch (Throwable e) {
                    throw e.getCause() != null ? e.getCause() : e;
                }
                int value;
                try {
                    short boxTypeMask = (short) (tableLength | 0x1a10);
                    Object[] classOut = new Object[1];
                    decryptString(boxTypeId, argTypeKey, boxTypeMask, classOut);
                    Class<?> boxClass = Class.forName((String) classOut[0]);
                    Object[] nameOut = new Object[1];
                    decryptString((short) 1373, (byte) 61, (short) 1795, nameOut);
                    value = (Integer) boxClass.getMethod((String) nameOut[0], (Class<?>[]) null)
                            .invoke(boxed, (Object[]) null);
                } catch (Throwable e) {
                    throw e.getCause() != null ? e.getCause() : e;
                }
                opcodes[ci] = value;
            }
            int pc = 0;
            // The loop has only two exits: case -22 returns, and an unhandled Throwable escapes.
            // An opcode whose result matches no case just advances to the next index.
            while (true) {
                // next is taken before the step runs so the error handler can tell which step
                // failed. A failure at pc 2 gives next 3 and is handled; one at pc 13 gives next
                // 14 and is handled; one at pc 14 gives next 15 and is rethrown.
                int next = pc + 1;
                try {
                    // Negative results from the machine are host actions performed here. The cases
                    // below depend on the opcode values the decoded program holds, so renumbering
                    // a case changes the program's meaning.
                    switch (vm.execute(opcodes[pc])) {
                        case -40:
                            pc = 75;
                            continue;
                        // Opcode 24 sets flag. The value 60 sends control to index 32, and
                        // anything else sends it to 64.
                        case -39: {
                            vm.execute(24);
                            if (vm.flag != 60) {
                                pc = 64;
                                continue;
                            }
                            pc = 32;
                            continue;
                        }
                        case -38:
                            pc = 28;
                            continue;
                        case -37:
                            pc = 74;
                            continue;
                        // Opcode 21 sets flag. Zero jumps to index 73, and any other value
                        // continues with the next opcode.
                        case -36: {
                            vm.execute(21);
                            if (vm.flag == 0) {
                                pc = 73;
                                continue;
                            }
                            break;
                        }
                        case -35:
                            pc = 49;
                            continue;
                        case -34:
                            pc = 63;
                            continue;
                        // Same test as case -36, but zero jumps to index 62.
                        case -33: {
                            vm.execute(21);
                            if (vm.flag == 0) {
                                pc = 62;
                                continue;
                            }
                            break;
                        }
                        // Opcode 2 with intOperand n prepares n values, and each later opcode 3 or
                        // 16 yields the next one. Here the single value is read as an int through
                        // opcode 16.
                        case -32: {
                            vm.intOperand = 1;
                            vm.execute(2);
                            vm.execute(16);
                            // This overwrites the static register shared across instances, so a
                            // concurrent run can observe it.
                            savedRegB = vm.flag;
                            break;
                        }
                        case -31: {
                            vm.intOperand = savedRegA;
                            vm.execute(11);
                            break;
                        }
                        case -30:
                            pc = 1;
                            continue;
                        case -29: {
                            vm.intOperand = 2;
                            vm.execute(2);
                            vm.execute(3);
                            String tag = (String) vm.objectResult;
                            vm.execute(3);
                            EngineLog.logInfo(tag, (String) vm.objectResult);
                            break;
                        }
                        // Receiver first, then argument. This case performs an instance call with
                        // one argument and pushes its result.
                        case -28: {
                            vm.intOperand = 2;
                            vm.execute(2);
                            vm.execute(3);
                            Object receiver = vm.objectResult;
                            vm.execute(3);
                            Object argument = vm.objectResult;
                            Object result;
                            try {
                                Object[] args = {argument};
                                Object[] classOut = new Object[1];
                                decryptString(argTypeId, argTypeKey, argTypeMask, classOut);
                                Class<?> targetClass = Class.forName((String) classOut[0]);
                                byte nameKey = (byte) -stringTable[1331];
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1375, nameKey, (short) (nameKey | 0x1680), nameOut);
                                String methodName = (String) nameOut[0];
                                Class<?>[] paramTypes = new Class<?>[1];
                                Object[] paramOut = new Object[1];
                                decryptString(argTypeId, argTypeKey, argTypeMask, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                result = targetClass.getMethod(methodName, paramTypes).invoke(receiver, args);
                            } catch (Throwable e) {
                                throw e.getCause() != null ? e.getCause() : e;
                            }
                            vm.entryValue = result;
                            vm.execute(4);
                            break;
                        }
                        // This case performs a static one-argument call. Its parameter type is
                        // decoded with a different mask than the other cases use.
                        case -27: {
                            vm.intOperand = 1;
                            vm.execute(2);
                            vm.execute(3);
                            Object argument = vm.objectResult;
                            Object result;
                            try {
                                Object[] args = {argument};
                                Object[] classOut = new Object[1];
                                decryptString(argTypeId, argTypeKey, argTypeMask, classOut);
                                Class<?> targetClass = Class.forName((String) classOut[0]);
                                short nameId = (short) 1374;
                                Object[] nameOut = new Object[1];
                                decryptString(nameId, (byte) (nameId & 0xeb), (short) 1801, nameOut);
                                String methodName = (String) nameOut[0];
                                Class<?>[] paramTypes = new Class<?>[1];
                                short paramMask = (short) (tableLength | 0x150);
                                Object[] paramOut = new Object[1];
                                decryptString(argTypeId, argTypeKey, paramMask, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                result = targetClass.getMethod(methodName, paramTypes).invoke(null, args);
                            } catch (Throwable e) {
                                throw e.getCause() != null ? e.getCause() : e;
                            }
                            vm.entryValue = result;
                            vm.execute(4);
                            break;
                        }
                        // Literal strings are pushed with opcode 4 so that later steps can read
                        // them like any other value.
                        case -26:
                            vm.entryValue = "publicKeyStr = ";
                            vm.execute(4);
                            break;
                        // The machine supplies two values: a byte[] through opcode 3, then an int
                        // flag through opcode 16. They are passed in that order to a static method
                        // taking (byte[], int).
                        case -25: {
                            vm.intOperand = 2;
                            vm.execute(2);
                            vm.execute(3);
                            byte[] data = (byte[]) vm.objectResult;
                            vm.execute(16);
                            int flag = vm.flag;
                            Object result;
                            try {
                                Object[] args = new Object[2];
                                args[1] = flag;
                                args[0] = data;
                                byte classKey = stringTable[974];
                                Object[] classOut = new Object[1];
                                decryptString((short) 1362, classKey, (short) 711, classOut);
                                Class<?> targetClass = Class.forName((String) classOut[0]);
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1367, (byte) 57, (short) 1541, nameOut);
                                result = targetClass.getMethod((String) nameOut[0], byte[].class, int.class)
                                        .invoke(null, args);
                            } catch (Throwable e) {
                                throw e.getCause() != null ? e.getCause() : e;
                            }
                            vm.entryValue = result;
                            vm.execute(4);
                            break;
                        }
                        // This case performs a no-argument instance call on the value read from
                        // the machine and pushes the result.
                        case -24: {
                            vm.intOperand = 1;
                            vm.execute(2);
                            vm.execute(3);
                            Object receiver = vm.objectResult;
                            short classId = (short) 1358;
                            short classMask = (short) 1509;
                            Object result;
                            try {
                                Object[] classOut = new Object[1];
                                decryptString(classId, argTypeKey, classMask, classOut);
                                Class<?> targetClass = Class.forName((String) classOut[0]);
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1371, (byte) 59, (short) 5906, nameOut);
                                result = targetClass.getMethod((String) nameOut[0], (Class<?>[]) null)
                                        .invoke(receiver, (Object[]) null);
                            } catch (Throwable e) {
                                throw e.getCause() != null ? e.getCause() : e;
                            }
                            vm.entryValue = result;
                            vm.execute(4);
                            break;
                        }
                        case -23: {
                            vm.intOperand = 1;
                            vm.execute(2);
                            vm.execute(3);
                            Object receiver = vm.objectResult;
                            short classId = (short) 1360;
                            short classMask = (short) 8161;
                            Object result;
                            try {
                                Object[] classOut = new Object[1];
                                decryptString(classId, argTypeKey, classMask, classOut);
                                Class<?> targetClass = Class.forName((String) classOut[0]);
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1372, (byte) 59, (short) 7221, nameOut);
                                result = targetClass.getMethod((String) nameOut[0], (Class<?>[]) null)
                                        .invoke(receiver, (Object[]) null);
                            } catch (Throwable e) {
                                throw e.getCause() != null ? e.getCause() : e;
                            }
                            vm.entryValue = result;
                            vm.execute(4);
                            break;
                        }
                        // This is the only normal return from the method.
                        case -22:
                            return;
                        case -21: {
                            vm.intOperand = 2;
                            vm.execute(2);
                            vm.execute(3);
                            String tag = (String) vm.objectResult;
                            vm.execute(3);
                            EngineLog.logDebug(tag, (String) vm.objectResult);
                            break;
                        }
                        case -20:
                            vm.entryValue = "keyPair == null  can't create wrapped key pair";
                            vm.execute(4);
                            break;
                        case -19:
                            pc = 76;
                            continue;
                        case -18:
                            pc = 78;
                            continue;
                        // Opcode 31 sets flag. Zero jumps to index 27, and any other value
                        // continues in order.
                        case -17: {
                            vm.execute(31);
                            if (vm.flag == 0) {
                                pc = 27;
                                continue;
                            }
                            break;
                        }
                        case -16:
                            pc = 24;
                            continue;
                        case -15: {
                            vm.intOperand = 2;
                            vm.execute(2);
                            vm.execute(3);
                            String tag = (String) vm.objectResult;
                            vm.execute(3);
                            EngineLog.logError(tag, (String) vm.objectResult);
                            break;
                        }
                        case -14: {
                            vm.intOperand = 1;
                            vm.execute(2);
                            vm.execute(3);
                            // A null value read from the machine throws NullPointerException here.
                            vm.entryValue = vm.objectResult.toString();
                            vm.execute(4);
                            break;
                        }
                        case -13: {
                            vm.intOperand = 2;
                            vm.execute(2);
                            vm.execute(3);
                            Object receiver = vm.objectResult;
                            vm.execute(3);
                            Object argument = vm.objectResult;
                            Object result;
                            try {
                                Object[] args = {argument};
                                Object[] classOut = new Object[1];
                                decryptString((short) 1358, argTypeKey, (short) (argTypeKey | 0x1401), classOut);
                                Class<?> targetClass = Class.forName((String) classOut[0]);
                                byte nameKey = stringTable[974];
                                short nameMask = (short) stringTable[10];
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1375, nameKey, nameMask, nameOut);
                                String methodName = (String) nameOut[0];
                                Class<?>[] paramTypes = new Class<?>[1];
                                Object[] paramOut = new Object[1];
                                decryptString(argTypeId, argTypeKey, argTypeMask, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                result = targetClass.getMethod(methodName, paramTypes).invoke(receiver, args);
                            } catch (Throwable e) {
                                throw e.getCause() != null ? e.getCause() : e;
                            }
                            vm.entryValue = result;
                            vm.execute(4);
                            break;
                        }
                        case -12: {
                            vm.intOperand = 1;
                            vm.execute(2);
                            vm.execute(3);
                            Object receiver = vm.objectResult;
                            short classId = (short) 1362;
                            short classMask = (short) 3683;
                            Object result;
                            try {
                                Object[] classOut = new Object[1];
                                decryptString(classId, argTypeKey, classMask, classOut);
                                Class<?> targetClass = Class.forName((String) classOut[0]);
                                short nameMask = (short) (tableLength | 0x544);
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1371, (byte) 59, nameMask, nameOut);
                                result = targetClass.getMethod((String) nameOut[0], (Class<?>[]) null)
                                        .invoke(receiver, (Object[]) null);
                            } catch (Throwable e) {
                                throw e.getCause() != null ? e.getCause() : e;
                            }
                            vm.entryValue = result;
                            vm.execute(4);
                            break;
                        }
                        // This case constructs a new object through a one-argument declared
                        // constructor and pushes it.
                        case -11: {
                            vm.intOperand = 1;
                            vm.execute(2);
                            vm.execute(3);
                            Object argument = vm.objectResult;
                            Object result;
                            try {
                                Object[] args = {argument};
                                Object[] classOut = new Object[1];
                                decryptString((short) 1358, argTypeKey, (short) (argTypeKey | 0x1401), classOut);
                                Class<?> targetClass = Class.forName((String) classOut[0]);
                                Class<?>[] paramTypes = new Class<?>[1];
                                Object[] paramOut = new Object[1];
                                decryptString(argTypeId, argTypeKey, argTypeMask, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                result = targetClass.getDeclaredConstructor(paramTypes).newInstance(args);
                            } catch (Throwable e) {
                                throw e.getCause() != null ? e.getCause() : e;
                            }
                            vm.entryValue = result;
                            vm.execute(4);
                            break;
                        }
                        case -10:
                            vm.entryValue = "catch error when genWrapKeyPair, cause ";
                            vm.execute(4);
                            break;
                        case -9:
                            vm.entryValue = "TaAdmin";
                            vm.execute(4);
                            break;
                        case -8:
                            pc = 53;
                            continue;
                        // Four values are read in a fixed order: backend, context, string, then
                        // byte[]. The program must have supplied them to match, or a cast fails
                        // and the handler at index 14 may take over.
                        case -7: {
                            vm.intOperand = 4;
                            vm.execute(2);
                            vm.execute(3);
                            KeyBackend keyBackend = (KeyBackend) vm.objectResult;
                            vm.execute(3);
                            Context ctx = (Context) vm.objectResult;
                            vm.execute(3);
                            String mc = (String) vm.objectResult;
                            vm.execute(3);
                            // The createKeyPair result goes back to the machine unchecked, even if
                            // it is null.
                            vm.entryValue = keyBackend.createKeyPair(ctx, mc, (byte[]) vm.objectResult);
                            vm.execute(4);
                            break;
                        }
                        case -6:
                            vm.entryValue = "BAo0O01I532oil";
                            vm.execute(4);
                            break;
                        case -5: {
                            vm.intOperand = 1;
                            vm.execute(2);
                            vm.execute(3);
                            vm.entryValue = vm.objectResult;
                            vm.execute(4);
                            break;
                        }
                        case -4: {
                            vm.intOperand = 1;
                            vm.execute(2);
                            vm.execute(3);
                            Object receiver = vm.objectResult;
                            short classId = (short) 1358;
                            short classMask = (short) 5792;
                            Object result;
                            try {
                                Object[] classOut = new Object[1];
                                decryptString(classId, argTypeKey, classMask, classOut);
                                Class<?> targetClass = Class.forName((String) classOut[0]);
                                short nameMask = (short) (tableLength | 0x945);
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1378, (byte) 59, nameMask, nameOut);
                                result = targetClass.getMethod((String) nameOut[0], (Class<?>[]) null)
                                        .invoke(receiver, (Object[]) null);
                            } catch (Throwable e) {
                                throw e.getCause() != null ? e.getCause() : e;
                            }
                            vm.entryValue = result;
                            vm.execute(4);
                            break;
                        }
                        case -3: {
                            vm.intOperand = 1;
                            vm.execute(2);
                            vm.execute(3);
                            // This pushes the WeakReference, not the Context. The program has to
                            // dereference it, and the reference may already be cleared.
                            vm.entryValue = ((KeyStoreManager) vm.objectResult).contextRef;
                            vm.execute(4);
                            break;
                        }
                        case -2: {
                            vm.intOperand = 1;
                            vm.execute(2);
                            vm.execute(3);
                            vm.entryValue = ((KeyStoreManager) vm.objectResult).interpretKey();
                            vm.execute(4);
                            break;
                        }
                        case -1:
                            pc = 45;
                            continue;
                        default:
                            break;
                    }
                } catch (Throwable t) {
                    // Matching failures in steps 3..14 go to the machine's error handler at step 14.
                    Object[] classOut = new Object[1];
                    decryptString((short) 1362, argTypeKey, (short) 5810, classOut);
                    // Only failures of the decoded class raised by steps in range are absorbed.
                    // Any other Throwable, or a failure outside indices 2..13, leaves the loop
                    // unchanged.
                    if (!Class.forName((String) classOut[0]).isInstance(t) || next < 3 || next > 14) {
                        throw t;
                    }
                    // After a handled failure, execution always resumes at index 14, whichever
                    // step in the range failed. The caught Throwable is handed to the machine
                    // through entryValue and opcode 29.
                    next = 14;
                    vm.entryValue = t;
                    vm.execute(29);
                }
                // Jump cases use continue and skip this assignment, so their targets are absolute
                // opcode indices rather than offsets.
                pc = next;
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
}
