package com.quariria.security.keystore;

import android.content.Context;
import com.quariria.security.SecurityCallback;
import com.quariria.security.core.config.KeyStoreConfig;
import com.quariria.security.core.ta.key.KeyBackend;

import java.lang.ref.WeakReference;

// Key store operations; each one decodes an opcode program and runs it on an Interpreter.
public final class KeyStoreManager {
    public static final byte[] CONSTANT_TABLE = null;
    public static final int DECODE_SEED;
    // Values handed to and taken from the interpreter while a program runs
    static int firstGuard;
    static int secondGuard;
    private static byte[] byteCache;
    KeyStoreConfig config;
    private SecurityCallback callback;
    private WeakReference<Context> contextReference;

    public final byte[] processWithAlias(String alias, byte[] data) {
        try {
            Interpreter interpreter = new Interpreter(this, alias, data);
            byte programKey = (byte) CONSTANT_TABLE[71];
            Object[] programOut = new Object[1];
            // The seed is the key byte sign-extended and OR-ed with 0xf6. Key 0x10 gives 0xf6
            // (246), while key -2 gives -2, since the extended high bits stay set.
            decodeString((short) 1133, programKey, (short) (programKey | 0xf6), programOut);
            String program = (String) programOut[0];
            byte argumentKey = (byte) CONSTANT_TABLE[10];
            Object[] argumentOut = new Object[1];
            // The argument decode is the same in all three methods; only the program decode
            // differs. A change to this setup must be repeated in each method.
            decodeString((short) 1380, argumentKey, (short) (argumentKey | 0x16b2), argumentOut);
            String argument = (String) argumentOut[0];
            // These are declared outside the try so the same type triple, and typeKey, can be
            // reused for the parameter type and the converter lookups. Each catch always throws,
            // so they are definitely assigned afterwards.
            short typeCode;
            byte typeKey;
            short typeSeed;
            Object[] tokens;
            // Obtains the program's tokens through a reflective call
            try {
                Object[] invokeArgs = {argument};
                typeCode = (short) 1365;
                typeKey = (byte) 62;
                typeSeed = (short) 2199;
                Object[] typeOut = new Object[1];
                decodeString(typeCode, typeKey, typeSeed, typeOut);
                Class<?> type = Class.forName((String) typeOut[0]);
                byte methodKey = (byte) CONSTANT_TABLE[8];
                Object[] methodOut = new Object[1];
                decodeString((short) 1376, methodKey, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class[] parameterTypes = new Class[1];
                Object[] parameterTypeOut = new Object[1];
                // This uses the same triple as the receiver type, so the method is looked up with
                // one parameter of that same class.
                decodeString(typeCode, typeKey, typeSeed, parameterTypeOut);
                parameterTypes[0] = Class.forName((String) parameterTypeOut[0]);
                // The program string is the receiver, so the decoded method must be an instance
                // method of the decoded type. Its failures arrive wrapped by Method.invoke, and
                // the catch unwraps them.
                tokens = (Object[]) type.getMethod(methodName, parameterTypes).invoke(program, invokeArgs);
            } catch (Throwable e) {
                // The wrapped cause is rethrown so callers see the invoked method's own exception.
                // Failures that carry no cause, such as a missing class or method, are rethrown
                // unchanged.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // One int opcode is made per token, at the same position. An empty token array makes
            // the first step read opcodes[0] and throw; next is then 1, outside both recovery
            // ranges, so the call fails.
            int[] opcodes = new int[tokens.length];
            for (int index = 0; index < tokens.length; index++) {
                Object token = tokens[index];
                short converterCode;
                Object converted;
                try {
                    Object[] invokeArgs = {token};
                    converterCode = (short) 1364;
                    // This OR keeps the low bits of DECODE_SEED and always sets 0x1a10. A negative
                    // seed stays negative.
                    short converterSeed = (short) (DECODE_SEED | 0x1a10);
                    Object[] converterOut = new Object[1];
                    decodeString(converterCode, typeKey, converterSeed, converterOut);
                    Class<?> converterType = Class.forName((String) converterOut[0]);
                    short nameCode = (short) 1374;
                    Object[] nameOut = new Object[1];
                    // The key here is always 1374 & 0xeb, which is 0x55E & 0xEB = 0x4A (74).
                    decodeString(nameCode, (byte) (nameCode & 0xeb), (short) 1801, nameOut);
                    String converterMethodName = (String) nameOut[0];
                    Class[] parameterTypes = new Class[1];
                    Object[] parameterTypeOut = new Object[1];
                    decodeString(typeCode, typeKey, typeSeed, parameterTypeOut);
                    parameterTypes[0] = Class.forName((String) parameterTypeOut[0]);
                    // The receiver is null, so the decoded method must be static. It gets one
                    // token per call, and its class and name are decoded again for every token.
                    converted = converterType.getMethod(converterMethodName, parameterTypes).invoke(null, invokeArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int intValue;
                try {
                    short converterSeed = (short) (DECODE_SEED | 0x1a10);
                    Object[] converterOut = new Object[1];
                    decodeString(converterCode, typeKey, converterSeed, converterOut);
                    Class<?> converterType = Class.forName((String) converterOut[0]);
                    Object[] valueMethodOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, valueMethodOut);
                    // The result is unboxed to int; a null return throws NullPointerException and
                    // aborts the call.
                    intValue = (Integer) converterType.getMethod((String) valueMethodOut[0], null).invoke(converted, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                opcodes[index] = intValue;
            }
            int pc = 0;
            while (true) {
                int next = pc + 1;
                try {
                    int op = interpreter.execute(opcodes[pc]);
                    // Cases that `continue` without setting pc resume here at 31; case -26 relies
                    // on this when its result is not 1, and every other case overwrites it.
                    pc = 31;
                    switch (op) {
                        case -31:
                            pc = 68;
                            continue;
                        case -30:
                            {
                                interpreter.execute(24);
                                switch (interpreter.intOutput) {
                                    case 1:
                                        pc = 49;
                                        continue;
                                    default:
                                        pc = 18;
                                        continue;
                                }
                            }
                        case -29:
                            pc = 63;
                            continue;
                        case -28:
                            {
                                interpreter.execute(24);
                                int value = interpreter.intOutput;
                                // Only 12 jumps to 8, because the first test is true whenever the
                                // second is. Every other value falls through to pc 6.
                                if (value != 1 && value == 12) {
                                    pc = 8;
                                    continue;
                                }
                                break;
                            }
                        case -27:
                            pc = 58;
                            continue;
                        case -26:
                            {
                                interpreter.execute(24);
                                switch (interpreter.intOutput) {
                                    case 1:
                                        pc = 1;
                                        continue;
                                    default:
                                        // A result other than 1 continues at pc 31, the value set
                                        // before the switch.
                                        continue;
                                }
                            }
                        case -25:
                            pc = 53;
                            continue;
                        case -24:
                            {
                                interpreter.execute(24);
                                int value = interpreter.intOutput;
                                // Only 75 jumps to 8. Every other value falls through to pc 6.
                                if (value != 41 && value == 75) {
                                    pc = 8;
                                    continue;
                                }
                                break;
                            }
                        case -23:
                            pc = 69;
                            continue;
                        case -22:
                            pc = 71;
                            continue;
                        case -21:
                            {
                                interpreter.execute(21);
                                if (interpreter.intOutput == 0) {
                                    pc = 47;
                                    continue;
                                }
                                pc = next;
                                continue;
                            }
                        case -20:
                            {
                                interpreter.intInput = 1;
                                interpreter.execute(2);
                                interpreter.execute(16);
                                // The guards are static, so the value stored here is shared by
                                // every KeyStoreManager and every call until case -19 or -10 hands
                                // it back.
                                secondGuard = interpreter.intOutput;
                                pc = next;
                                continue;
                            }
                        case -19:
                            {
                                interpreter.intInput = firstGuard;
                                interpreter.execute(11);
                                pc = next;
                                continue;
                            }
                        case -18:
                            pc = 54;
                            continue;
                        case -17:
                            pc = 56;
                            continue;
                        case -16:
                            {
                                interpreter.execute(31);
                                if (interpreter.intOutput == 0) {
                                    pc = 37;
                                    continue;
                                }
                                pc = next;
                                continue;
                            }
                        case -15:
                            {
                                interpreter.execute(7);
                                // The object from execute(7) must be a Throwable. It is routed by
                                // the catch below like any other failure.
                                throw (Throwable) interpreter.objectOutput;
                            }
                        case -14:
                            pc = 59;
                            continue;
                        case -13:
                            pc = 61;
                            continue;
                        case -12:
                            {
                                interpreter.execute(18);
                                if (interpreter.intOutput == 0) {
                                    pc = 29;
                                    continue;
                                }
                                pc = next;
                                continue;
                            }
                        case -11:
                            {
                                interpreter.intInput = 1;
                                interpreter.execute(2);
                                interpreter.execute(16);
                                firstGuard = interpreter.intOutput;
                                pc = next;
                                continue;
                            }
                        case -10:
                            {
                                interpreter.intInput = secondGuard;
                                interpreter.execute(11);
                                pc = next;
                                continue;
                            }
                        case -9:
                            pc = 20;
                            continue;
                        case -8:
                            {
                                interpreter.execute(7);
                                // This is the only normal exit; the method's result is whatever
                                // object execute(7) leaves in objectOutput.
                                return (byte[]) interpreter.objectOutput;
                            }
                        case -7:
                            {
                                // intInput matches the number of values read right after it:
                                // backend, alias and data, in that order. Changing the count or
                                // the read order breaks the casts below.
                                interpreter.intInput = 3;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                KeyBackend backend = (KeyBackend) interpreter.objectOutput;
                                interpreter.execute(3);
                                String targetAlias = (String) interpreter.objectOutput;
                                interpreter.execute(3);
                                // The backend's result is handed back through objectInput and
                                // execute(4). The loop then carries on; the call does not return
                                // here.
                                interpreter.objectInput = backend.processWithAlias(targetAlias, (byte[]) interpreter.objectOutput);
                                interpreter.execute(4);
                                pc = next;
                                continue;
                            }
                        case -6:
                            pc = 38;
                            continue;
                        case -5:
                            pc = 64;
                            continue;
                        case -4:
                            pc = 66;
                            continue;
                        case -3:
                            {
                                interpreter.execute(31);
                                if (interpreter.intOutput == 0) {
                                    pc = 5;
                                    continue;
                                }
                                pc = next;
                                continue;
                            }
                        case -2:
                            {
                                interpreter.intInput = 1;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                // Reads one value, which must be a KeyStoreManager. Its getBackend
                                // result is handed back through objectInput and execute(4).
                                interpreter.objectInput = ((KeyStoreManager) interpreter.objectOutput).getBackend();
                                interpreter.execute(4);
                                pc = next;
                                continue;
                            }
                        case -1:
                            pc = 13;
                            continue;
                        default:
                            pc = next;
                            continue;
                    }
                    // Only the cases that `break` out of the switch reach this line and resume at
                    // 6: -28 and -24 when their value does not match.
                    pc = 6;
                } catch (Throwable e) {
                    // Recovery is keyed on next, which is the failing index plus one: a failure at
                    // index 32 to 37 resumes at 30, one at 49 to 52 resumes at 48, and any other
                    // failure leaves the method. Example: a throw while pc is 35 gives next 36, so
                    // the loop resumes at 30.
                    if (next >= 33 && next <= 38) {
                        pc = 30;
                    } else {
                        if (next < 50 || next > 53) {
                            throw e;
                        }
                        pc = 48;
                    }
                    // The caught exception goes to execute(29) through objectInput, so the opcodes
                    // at the recovery index can read it. Exceptions thrown by cases -15 and -7
                    // take this route as well.
                    interpreter.objectInput = e;
                    interpreter.execute(29);
                }
            }
        } catch (Throwable thrown) {
            // Every failure, checked ones included, leaves through sneakyThrow, since the method
            // declares no checked exceptions. The leading throw lets the compiler accept that no
            // return follows.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs the decoded program over three buffers and a flag. The flag reaches the Interpreter as
     * 1 or 0, and case -7 turns it back into a boolean.
     */
    public final byte[] processBuffers(byte[] first, byte[] second, byte[] third, boolean flag) {
        try {
            Interpreter interpreter = new Interpreter(this, first, second, third, flag ? 1 : 0);
            byte programKey = (byte) CONSTANT_TABLE[71];
            Object[] programOut = new Object[1];
            decodeString((short) 1171, programKey, (short) 7558, programOut);
            String program = (String) programOut[0];
            byte argumentKey = (byte) CONSTANT_TABLE[10];
            Object[] argumentOut = new Object[1];
            decodeString((short) 1380, argumentKey, (short) (argumentKey | 0x16b2), argumentOut);
            String argument = (String) argumentOut[0];
            short typeCode;
            byte typeKey;
            short typeSeed;
            Object[] tokens;
            // Obtains the program's tokens through a reflective call
            try {
                Object[] invokeArgs = {argument};
                typeCode = (short) 1365;
                typeKey = (byte) 62;
                typeSeed = (short) 2199;
                Object[] typeOut = new Object[1];
                decodeString(typeCode, typeKey, typeSeed, typeOut);
                Class<?> type = Class.forName((String) typeOut[0]);
                byte methodKey = (byte) CONSTANT_TABLE[8];
                Object[] methodOut = new Object[1];
                decodeString((short) 1376, methodKey, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class[] parameterTypes = new Class[1];
                Object[] parameterTypeOut = new Object[1];
                decodeString(typeCode, typeKey, typeSeed, parameterTypeOut);
                parameterTypes[0] = Class.forName((String) parameterTypeOut[0]);
                tokens = (Object[]) type.getMethod(methodName, parameterTypes).invoke(program, invokeArgs);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int[] opcodes = new int[tokens.length];
            for (int index = 0; index < tokens.length; index++) {
                Object token = tokens[index];
                short converterCode;
                Object converted;
                try {
                    Object[] invokeArgs = {token};
                    converterCode = (short) 1364;
                    short converterSeed = (short) (DECODE_SEED | 0x1a10);
                    Object[] converterOut = new Object[1];
                    decodeString(converterCode, typeKey, converterSeed, converterOut);
                    Class<?> converterType = Class.forName((String) converterOut[0]);
                    short nameCode = (short) 1374;
                    Object[] nameOut = new Object[1];
                    decodeString(nameCode, (byte) (nameCode & 0xeb), (short) 1801, nameOut);
                    String converterMethodName = (String) nameOut[0];
                    Class[] parameterTypes = new Class[1];
                    Object[] parameterTypeOut = new Object[1];
                    decodeString(typeCode, typeKey, typeSeed, parameterTypeOut);
                    parameterTypes[0] = Class.forName((String) parameterTypeOut[0]);
                    converted = converterType.getMethod(converterMethodName, parameterTypes).invoke(null, invokeArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int intValue;
                try {
                    short converterSeed = (short) (DECODE_SEED | 0x1a10);
                    Object[] converterOut = new Object[1];
                    decodeString(converterCode, typeKey, converterSeed, converterOut);
                    Class<?> converterType = Class.forName((String) converterOut[0]);
                    Object[] valueMethodOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, valueMethodOut);
                    intValue = (Integer) converterType.getMethod((String) valueMethodOut[0], null).invoke(converted, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                opcodes[index] = intValue;
            }
            int pc = 0;
            while (true) {
                int next = pc + 1;
                // Leaving the labeled block (break step, or a caught failure) advances to next. A
                // plain `break` out of the switch goes to pc 21 instead.
                step: {
                    try {
                        switch (interpreter.execute(opcodes[pc])) {
                            case -26:
                                pc = 57;
                                continue;
                            case -25:
                                {
                                    interpreter.execute(24);
                                    switch (interpreter.intOutput) {
                                        // A result of 0 jumps to 46; any other result restarts at
                                        // 1.
                                        case 0:
                                            pc = 46;
                                            continue;
                                        default:
                                            pc = 1;
                                            continue;
                                    }
                                }
                            case -24:
                                pc = 52;
                                continue;
                            case -23:
                                {
                                    interpreter.execute(24);
                                    switch (interpreter.intOutput) {
                                        case 0:
                                            // A result of 0 jumps to 8; any other result breaks
                                            // the switch and resumes at 21.
                                            pc = 8;
                                            continue;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                            case -22:
                                pc = 8;
                                continue;
                            case -21:
                                break;
                            case -20:
                                {
                                    interpreter.execute(31);
                                    if (interpreter.intOutput == 0) {
                                        pc = 51;
                                        continue;
                                    }
                                    break step;
                                }
                            case -19:
                                pc = 58;
                                continue;
                            case -18:
                                pc = 60;
                                continue;
                            case -17:
                                {
                                    interpreter.execute(18);
                                    if (interpreter.intOutput == 0) {
                                        pc = 44;
                                        continue;
                                    }
                                    break step;
                                }
                            case -16:
                                {
                                    interpreter.execute(7);
                                    throw (Throwable) interpreter.objectOutput;
                                }
                            case -15:
                                pc = 6;
                                continue;
                            case -14:
                                pc = 32;
                                continue;
                            case -13:
                                {
                                    interpreter.execute(18);
                                    if (interpreter.intOutput == 0) {
                                        pc = 30;
                                        continue;
                                    }
                                    break step;
                                }
                            case -12:
                                {
                                    interpreter.intInput = 1;
                                    interpreter.execute(2);
                                    interpreter.execute(16);
                                    firstGuard = interpreter.intOutput;
                                    break step;
                                }
                            case -11:
                                {
                                    interpreter.intInput = secondGuard;
                                    interpreter.execute(11);
                                    break step;
                                }
                            case -10:
                                {
                                    interpreter.execute(7);
                                    return (byte[]) interpreter.objectOutput;
                                }
                            case -9:
                                pc = 36;
                                continue;
                            case -8:
                                pc = 19;
                                continue;
                            case -7:
                                {
                                    // Five values are read in order: backend, three arrays, then
                                    // an int that becomes the boolean flag.
                                    interpreter.intInput = 5;
                                    interpreter.execute(2);
                                    interpreter.execute(3);
                                    KeyBackend backend = (KeyBackend) interpreter.objectOutput;
                                    interpreter.execute(3);
                                    byte[] firstArg = (byte[]) interpreter.objectOutput;
                                    interpreter.execute(3);
                                    byte[] secondArg = (byte[]) interpreter.objectOutput;
                                    interpreter.execute(3);
                                    byte[] thirdArg = (byte[]) interpreter.objectOutput;
                                    interpreter.execute(16);
                                    interpreter.objectInput = backend.processBuffers(firstArg, secondArg, thirdArg, interpreter.intOutput != 0);
                                    interpreter.execute(4);
                                    break step;
                                }
                            case -6:
                                pc = 17;
                                continue;
                            case -5:
                                pc = 53;
                                continue;
                            case -4:
                                pc = 55;
                                continue;
                            case -3:
                                {
                                    interpreter.execute(31);
                                    if (interpreter.intOutput == 0) {
                                        pc = 5;
                                        continue;
                                    }
                                    break step;
                                }
                            case -2:
                                {
                                    interpreter.intInput = 1;
                                    interpreter.execute(2);
                                    interpreter.execute(3);
                                    interpreter.objectInput = ((KeyStoreManager) interpreter.objectOutput).getBackend();
                                    interpreter.execute(4);
                                    break step;
                                }
                            case -1:
                                pc = 14;
                                continue;
                            default:
                                break step;
                        }
                        // Reached only by a plain break: case -21, or case -23 when its result is
                        // not 0.
                        pc = 21;
                        continue;
                    } catch (Throwable e) {
                        // Here recovery rewrites next, not pc: a failure at index 32 to 35 resumes
                        // at 31, one at 47 to 51 resumes at 45, and any other failure leaves the
                        // method.
                        if (next >= 33 && next <= 36) {
                            next = 31;
                        } else {
                            if (next < 48 || next > 52) {
                                throw e;
                            }
                            next = 45;
                        }
                        interpreter.objectInput = e;
                        interpreter.execute(29);
                    }
                }
                // The default case, the labeled breaks and recovered failures all land here.
                pc = next;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Like processWithAlias, but it returns an int. Each backend result is handed back through
     * intInput and execute(11) rather than objectInput and execute(4).
     */
    public final int checkWithAlias(String alias, byte[] data) {
        try {
            Interpreter interpreter = new Interpreter(this, alias, data);
            byte programKey = (byte) CONSTANT_TABLE[71];
            Object[] programOut = new Object[1];
            decodeString((short) 1218, programKey, (short) (programKey | 0xe50), programOut);
            String program = (String) programOut[0];
            byte argumentKey = (byte) CONSTANT_TABLE[10];
            Object[] argumentOut = new Object[1];
            decodeString((short) 1380, argumentKey, (short) (argumentKey | 0x16b2), argumentOut);
            String argument = (String) argumentOut[0];
            short typeCode;
            byte typeKey;
            short typeSeed;
            Object[] tokens;
            // Obtains the program's tokens through a reflective call
            try {
                Object[] invokeArgs = {argument};
                typeCode = (short) 1365;
                typeKey = (byte) 62;
                typeSeed = (short) 2199;
                Object[] typeOut = new Object[1];
                decodeString(typeCode, typeKey, typeSeed, typeOut);
                Class<?> type = Class.forName((String) typeOut[0]);
                byte methodKey = (byte) CONSTANT_TABLE[8];
                Object[] methodOut = new Object[1];
                decodeString((short) 1376, methodKey, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class[] parameterTypes = new Class[1];
                Object[] parameterTypeOut = new Object[1];
                decodeString(typeCode, typeKey, typeSeed, parameterTypeOut);
                parameterTypes[0] = Class.forName((String) parameterTypeOut[0]);
                tokens = (Object[]) type.getMethod(methodName, parameterTypes).invoke(program, invokeArgs);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int[] opcodes = new int[tokens.length];
            for (int index = 0; index < tokens.length; index++) {
                Object token = tokens[index];
                short converterCode;
                Object converted;
                try {
                    Object[] invokeArgs = {token};
                    converterCode = (short) 1364;
                    short converterSeed = (short) (DECODE_SEED | 0x1a10);
                    Object[] converterOut = new Object[1];
                    decodeString(converterCode, typeKey, converterSeed, converterOut);
                    Class<?> converterType = Class.forName((String) converterOut[0]);
                    short nameCode = (short) 1374;
                    Object[] nameOut = new Object[1];
                    decodeString(nameCode, (byte) (nameCode & 0xeb), (short) 1801, nameOut);
                    String converterMethodName = (String) nameOut[0];
                    Class[] parameterTypes = new Class[1];
                    Object[] parameterTypeOut = new Object[1];
                    decodeString(typeCode, typeKey, typeSeed, parameterTypeOut);
                    parameterTypes[0] = Class.forName((String) parameterTypeOut[0]);
                    converted = converterType.getMethod(converterMethodName, parameterTypes).invoke(null, invokeArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int intValue;
                try {
                    short converterSeed = (short) (DECODE_SEED | 0x1a10);
                    Object[] converterOut = new Object[1];
                    decodeString(converterCode, typeKey, converterSeed, converterOut);
                    Class<?> converterType = Class.forName((String) converterOut[0]);
                    Object[] valueMethodOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, valueMethodOut);
                    intValue = (Integer) converterType.getMethod((String) valueMethodOut[0], null).invoke(converted, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                opcodes[index] = intValue;
            }
            int pc = 0;
            while (true) {
                int next = pc + 1;
                int result;
                // No catch surrounds this dispatch, so any failure while executing ends the call
                // through sneakyThrow.
                switch (interpreter.execute(opcodes[pc])) {
                    case -19:
                        pc = 44;
                        continue;
                    case -18:
                        {
                            interpreter.execute(24);
                            int value = interpreter.intOutput;
                            // Only 6 jumps to 8; every other value jumps to 32.
                            if (value != 3 && value == 6) {
                                pc = 8;
                                continue;
                            }
                            pc = 32;
                            continue;
                        }
                    case -17:
                        pc = 6;
                        continue;
                    case -16:
                        pc = 43;
                        continue;
                    case -15:
                        {
                            interpreter.execute(21);
                            if (interpreter.intOutput == 0) {
                                // Setting next rather than pc lets the shared `pc = next` below
                                // perform the jump; a nonzero result just advances.
                                next = 42;
                            }
                            break;
                        }
                    case -14:
                        pc = 1;
                        continue;
                    case -13:
                        pc = 31;
                        continue;
                    case -12:
                        {
                            interpreter.execute(21);
                            if (interpreter.intOutput == 0) {
                                next = 30;
                            }
                            break;
                        }
                    case -11:
                        {
                            interpreter.intInput = 1;
                            interpreter.execute(2);
                            interpreter.execute(16);
                            secondGuard = interpreter.intOutput;
                            break;
                        }
                    case -10:
                        {
                            result = firstGuard;
                            interpreter.intInput = result;
                            interpreter.execute(11);
                            break;
                        }
                    case -9:
                        pc = 20;
                        continue;
                    case -8:
                        {
                            // This is the only normal exit; the result is the int left by
                            // execute(63).
                            interpreter.execute(63);
                            return interpreter.intOutput;
                        }
                    case -7:
                        {
                            interpreter.intInput = 3;
                            interpreter.execute(2);
                            interpreter.execute(3);
                            KeyBackend backend = (KeyBackend) interpreter.objectOutput;
                            interpreter.execute(3);
                            String targetAlias = (String) interpreter.objectOutput;
                            interpreter.execute(3);
                            // The result is read in the order backend, alias, data, matching the
                            // count of 3 set above.
                            result = backend.checkWithAlias(targetAlias, (byte[]) interpreter.objectOutput);
                            interpreter.intInput = result;
                            interpreter.execute(11);
                            break;
                        }
                    case -6:
                        pc = 18;
                        continue;
                    case -5:
                        pc = 45;
                        continue;
                    case -4:
                        pc = 47;
                        continue;
                    case -3:
                        {
                            interpreter.execute(31);
                            if (interpreter.intOutput == 0) {
                                next = 5;
                            }
                            break;
                        }
                    case -2:
                        {
                            interpreter.intInput = 1;
                            interpreter.execute(2);
                            interpreter.execute(3);
                            interpreter.objectInput = ((KeyStoreManager) interpreter.objectOutput).getBackend();
                            interpreter.execute(4);
                            break;
                        }
                    case -1:
                        pc = 14;
                        continue;
                    default:
                        break;
                }
                pc = next;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
}
