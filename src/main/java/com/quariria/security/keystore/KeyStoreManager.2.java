package com.quariria.security.keystore;

import android.content.Context;
import com.quariria.security.SecurityCallback;
import com.quariria.security.core.config.KeyStoreConfig;

import java.lang.ref.WeakReference;

/**
 * Each static method turns its string into int instructions and runs them on a new Interpreter
 * frame bound to the given manager.
 */
public final class KeyStoreManager {

    /**
     * These registers are static, so every instance and thread shares them. initWithContext writes
     * savedRegA and reads savedRegB, while the other two methods write savedRegB and read
     * savedRegA. Each method's result can therefore depend on which one ran before it.
     */
    static int savedRegA;
    static int savedRegB;
    public static final byte[] stringTable = null;
    public static final int tableLength;
    private static byte[] scratchBytes;
    /**
     * The context is held weakly, so it can be cleared once nothing else references it. Holders of
     * this reference must expect get() to return null.
     */
    private WeakReference<Context> contextRef;
    private SecurityCallback callback;
    KeyStoreConfig session;

    static void initWithContext(KeyStoreManager manager, Context context) {
        try {
            // A new frame is made per call, so frame state never carries between calls. Only
            // savedRegA and savedRegB do.
            Interpreter frame = new Interpreter(manager, context);
            byte codeKey = (byte) stringTable[71];
            Object[] codeOut = new Object[1];
            decodeString((short) 1280, codeKey, (short) 6006, codeOut);
            int pc = 0;
            String code = (String) codeOut[0];
            byte argKey = (byte) stringTable[10];
            Object[] argOut = new Object[1];
            // The key byte is sign-extended before the OR. A key of 5 gives length 0x16b7 (5815),
            // while any key with the high bit set gives a negative length, e.g. -1 | 0x16b2 = -1.
            decodeString((short) 1380, argKey, (short) (argKey | 0x16b2), argOut);
            String codeArg = (String) argOut[0];
            short ownerOffset;
            byte ownerKey;
            short ownerLength;
            Object[] tokens;
            try {
                Object[] tokenArgs = {codeArg};
                ownerOffset = (short) 1365;
                ownerKey = (byte) 62;
                ownerLength = (short) 2199;
                Object[] ownerOut = new Object[1];
                decodeString(ownerOffset, ownerKey, ownerLength, ownerOut);
                Class<?> ownerClass = Class.forName((String) ownerOut[0]);
                byte methodKey = (byte) stringTable[8];
                Object[] methodOut = new Object[1];
                decodeString((short) 1376, methodKey, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramTypeOut = new Object[1];
                // This uses the same offset, key and length as the owner class, so the method's
                // single parameter has the owner class's own type.
                decodeString(ownerOffset, ownerKey, ownerLength, paramTypeOut);
                paramTypes[0] = Class.forName((String) paramTypeOut[0]);
                // The method runs on the code string with codeArg as its argument. Its result must
                // be an Object array, with one element per instruction.
                tokens = (Object[]) ownerClass.getMethod(methodName, paramTypes).invoke(code, tokenArgs);
            } catch (Throwable e) {
                // Reflection wraps the invoked method's exception in InvocationTargetException, so
                // the cause is rethrown to surface the real failure. Any throwable that has a
                // cause is unwrapped here, not only the reflection wrapper.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Turn each token into an instruction code
            int[] instructions = new int[tokens.length];
            for (int index = 0; index < tokens.length; index++) {
                Object token = tokens[index];
                short parserOffset;
                Object parsed;
                try {
                    Object[] parseArgs = {token};
                    parserOffset = (short) 1364;
                    // The length depends on tableLength at run time, and OR only adds bits. For
                    // example, tableLength 1 gives 6673 and tableLength 0x20 gives 0x1a30 (6704).
                    // Values above 32767 wrap negative in the short cast.
                    short parserLength = (short) (tableLength | 0x1a10);
                    Object[] parserOut = new Object[1];
                    decodeString(parserOffset, ownerKey, parserLength, parserOut);
                    Class<?> parserClass = Class.forName((String) parserOut[0]);
                    short parseOffset = (short) 1374;
                    Object[] parseOut = new Object[1];
                    // The key is 0x55e & 0xeb = 0x4a, so the byte passed is 74.
                    decodeString(parseOffset, (byte) (parseOffset & 0xeb), (short) 1801, parseOut);
                    String parseName = (String) parseOut[0];
                    Class[] parseTypes = new Class[1];
                    Object[] parseTypeOut = new Object[1];
                    // The parse method's parameter type is again the owner class, so each token is
                    // passed as that type.
                    decodeString(ownerOffset, ownerKey, ownerLength, parseTypeOut);
                    parseTypes[0] = Class.forName((String) parseTypeOut[0]);
                    // The null target means the parse method must be static.
                    parsed = parserClass.getMethod(parseName, parseTypes).invoke(null, parseArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int intValue;
                try {
                    short parserLength = (short) (tableLength | 0x1a10);
                    Object[] parserOut = new Object[1];
                    // parserOffset keeps the value set in the block above. It is definitely
                    // assigned here because that block either assigned it or threw, so this names
                    // the same class as the parse step.
                    decodeString(parserOffset, ownerKey, parserLength, parserOut);
                    Class<?> parserClass = Class.forName((String) parserOut[0]);
                    Object[] valueOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, valueOut);
                    // The result is cast to Integer and unboxed, so the no-argument method must
                    // return a non-null Integer or this line throws.
                    intValue = (Integer) parserClass.getMethod((String) valueOut[0], null).invoke(parsed, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                instructions[index] = intValue;
            }
            // Run the instruction stream
            while (true) {
                int next = pc + 1;
                try {
                    // A negative value from step is a control code handled below. Cases that
                    // assign pc and continue are jumps and skip the pc = next advance. Cases that
                    // break go on to the following instruction.
                    switch (frame.step(instructions[pc])) {
                        case -13:
                            pc = 27;
                            continue;
                        case -12:
                            {
                                frame.step(24);
                                int result = frame.intResult;
                                // next is set before the test, so any result other than 20
                                // continues at pc 21 through the break. A result of exactly 20
                                // loops back to pc 1.
                                next = 21;
                                if (result != 20) {
                                    break;
                                }
                                pc = 1;
                                continue;
                            }
                        case -11:
                            {
                                frame.step(7);
                                // Step 7 must leave a Throwable in objectResult. Any other type
                                // fails with ClassCastException, and null makes the throw raise
                                // NullPointerException.
                                throw (Throwable) frame.objectResult;
                            }
                        case -10:
                            pc = 28;
                            continue;
                        case -9:
                            pc = 30;
                            continue;
                        case -8:
                            {
                                frame.step(18);
                                if (frame.intResult == 0) {
                                    pc = 19;
                                    continue;
                                }
                                break;
                            }
                        case -7:
                            {
                                // intRegister must be set before step(2). The intResult of
                                // step(16) is kept in the static savedRegA for use by the other
                                // two methods.
                                frame.intRegister = 1;
                                frame.step(2);
                                frame.step(16);
                                savedRegA = frame.intResult;
                                break;
                            }
                        case -6:
                            {
                                // savedRegB is written only by contextRefOf or sessionOf. Until
                                // one of them has reached its case -7, it holds the default 0.
                                frame.intRegister = savedRegB;
                                frame.step(11);
                                break;
                            }
                        case -5:
                            return;
                        case -4:
                            pc = 10;
                            continue;
                        case -3:
                            pc = 8;
                            continue;
                        case -2:
                            {
                                // The two step(3) calls yield values in order. The first must be a
                                // KeyStoreManager and the second a Context, or the casts throw
                                // ClassCastException.
                                frame.intRegister = 2;
                                frame.step(2);
                                frame.step(3);
                                KeyStoreManager target = (KeyStoreManager) frame.objectResult;
                                frame.step(3);
                                target.init((Context) frame.objectResult);
                                break;
                            }
                        case -1:
                            pc = 5;
                            continue;
                        default:
                            break;
                    }
                    pc = next;
                } catch (Throwable e) {
                    // Only an instruction at pc 22 to 26 (next 23 to 27) has a handler. Its
                    // throwable is put in objectRegister, step 29 runs, and execution resumes at
                    // pc 20. Anything thrown elsewhere leaves the method.
                    if (next < 23 || next > 27) {
                        throw e;
                    }
                    frame.objectRegister = e;
                    frame.step(29);
                    pc = 20;
                }
            }
        } catch (Throwable thrown) {
            // Every throwable that escapes the body, including causes unwrapped from reflection,
            // ends up here. The throw keyword lets the compiler treat this path as ending the
            // method.
            throw sneakyThrow(thrown);
        }
    }

    static WeakReference contextRefOf(KeyStoreManager manager) {
        try {
            Interpreter frame = new Interpreter(manager);
            byte codeKey = (byte) stringTable[71];
            Object[] codeOut = new Object[1];
            // As with the argument length, sign extension of codeKey decides the sign. codeKey 1
            // gives 0xec5 (3781), and a negative key gives a negative length.
            decodeString((short) 1282, codeKey, (short) (codeKey | 0xec4), codeOut);
            int pc = 0;
            String code = (String) codeOut[0];
            byte argKey = (byte) stringTable[10];
            Object[] argOut = new Object[1];
            decodeString((short) 1380, argKey, (short) (argKey | 0x16b2), argOut);
            String codeArg = (String) argOut[0];
            short ownerOffset;
            byte ownerKey;
            short ownerLength;
            Object[] tokens;
            try {
                Object[] tokenArgs = {codeArg};
                ownerOffset = (short) 1365;
                ownerKey = (byte) 62;
                ownerLength = (short) 2199;
                Object[] ownerOut = new Object[1];
                decodeString(ownerOffset, ownerKey, ownerLength, ownerOut);
                Class<?> ownerClass = Class.forName((String) ownerOut[0]);
                byte methodKey = (byte) stringTable[8];
                Object[] methodOut = new Object[1];
                decodeString((short) 1376, methodKey, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramTypeOut = new Object[1];
                decodeString(ownerOffset, ownerKey, ownerLength, paramTypeOut);
                paramTypes[0] = Class.forName((String) paramTypeOut[0]);
                tokens = (Object[]) ownerClass.getMethod(methodName, paramTypes).invoke(code, tokenArgs);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Turn each token into an instruction code
            int[] instructions = new int[tokens.length];
            for (int index = 0; index < tokens.length; index++) {
                Object token = tokens[index];
                short parserOffset;
                Object parsed;
                try {
                    Object[] parseArgs = {token};
                    parserOffset = (short) 1364;
                    short parserLength = (short) (tableLength | 0x1a10);
                    Object[] parserOut = new Object[1];
                    decodeString(parserOffset, ownerKey, parserLength, parserOut);
                    Class<?> parserClass = Class.forName((String) parserOut[0]);
                    short parseOffset = (short) 1374;
                    Object[] parseOut = new Object[1];
                    decodeString(parseOffset, (byte) (parseOffset & 0xeb), (short) 1801, parseOut);
                    String parseName = (String) parseOut[0];
                    Class[] parseTypes = new Class[1];
                    Object[] parseTypeOut = new Object[1];
                    decodeString(ownerOffset, ownerKey, ownerLength, parseTypeOut);
                    parseTypes[0] = Class.forName((String) parseTypeOut[0]);
                    parsed = parserClass.getMethod(parseName, parseTypes).invoke(null, parseArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int intValue;
                try {
                    short parserLength = (short) (tableLength | 0x1a10);
                    Object[] parserOut = new Object[1];
                    decodeString(parserOffset, ownerKey, parserLength, parserOut);
                    Class<?> parserClass = Class.forName((String) parserOut[0]);
                    Object[] valueOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, valueOut);
                    intValue = (Integer) parserClass.getMethod((String) valueOut[0], null).invoke(parsed, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                instructions[index] = intValue;
            }
            // Run the instruction stream
            while (true) {
                int next = pc + 1;
                try {
                    switch (frame.step(instructions[pc])) {
                        case -14:
                            pc = 27;
                            continue;
                        case -13:
                            {
                                frame.step(24);
                                // The test is the reverse of the one in initWithContext. Any
                                // result other than 18 goes back to pc 1, and 18 moves on to pc
                                // 21.
                                if (frame.intResult != 18) {
                                    pc = 1;
                                    continue;
                                }
                                pc = 21;
                                continue;
                            }
                        case -12:
                            {
                                frame.intRegister = 1;
                                frame.step(2);
                                frame.step(3);
                                // The hash from superHashCode reaches step 11 through intRegister.
                                frame.intRegister = ((KeyStoreManager) frame.objectResult).superHashCode();
                                frame.step(11);
                                break;
                            }
                        case -11:
                            {
                                frame.step(7);
                                throw (Throwable) frame.objectResult;
                            }
                        case -10:
                            pc = 28;
                            continue;
                        case -9:
                            pc = 30;
                            continue;
                        case -8:
                            {
                                frame.step(21);
                                if (frame.intResult == 0) {
                                    pc = 19;
                                    continue;
                                }
                                break;
                            }
                        case -7:
                            {
                                frame.intRegister = 1;
                                frame.step(2);
                                frame.step(16);
                                savedRegB = frame.intResult;
                                break;
                            }
                        case -6:
                            {
                                // savedRegA is written only by initWithContext. It stays 0 until
                                // that method has reached its case -7.
                                frame.intRegister = savedRegA;
                                frame.step(11);
                                break;
                            }
                        case -5:
                            {
                                frame.step(7);
                                return (WeakReference) frame.objectResult;
                            }
                        case -4:
                            pc = 9;
                            continue;
                        case -3:
                            pc = 7;
                            continue;
                        case -2:
                            {
                                frame.intRegister = 1;
                                frame.step(2);
                                frame.step(3);
                                // The field is read from the manager that step 3 produced and
                                // handed to step 4 through objectRegister.
                                frame.objectRegister = ((KeyStoreManager) frame.objectResult).contextRef;
                                frame.step(4);
                                break;
                            }
                        case -1:
                            pc = 4;
                            continue;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    // The handled range and resume point match initWithContext: pc 22 to 26,
                    // resuming at 20.
                    if (next < 23 || next > 27) {
                        throw e;
                    }
                    next = 20;
                    frame.objectRegister = e;
                    frame.step(29);
                }
                pc = next;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static KeyStoreConfig sessionOf(KeyStoreManager manager) {
        try {
            Interpreter frame = new Interpreter(manager);
            // The offset depends on tableLength. With tableLength 2 it is 0x443 (1091).
            short codeOffset = (short) (tableLength | 0x441);
            byte codeKey = (byte) stringTable[71];
            Object[] codeOut = new Object[1];
            decodeString(codeOffset, codeKey, (short) 2320, codeOut);
            int pc = 0;
            String code = (String) codeOut[0];
            byte argKey = (byte) stringTable[10];
            Object[] argOut = new Object[1];
            decodeString((short) 1380, argKey, (short) (argKey | 0x16b2), argOut);
            String codeArg = (String) argOut[0];
            short ownerOffset;
            byte ownerKey;
            short ownerLength;
            Object[] tokens;
            try {
                Object[] tokenArgs = {codeArg};
                ownerOffset = (short) 1365;
                ownerKey = (byte) 62;
                ownerLength = (short) 2199;
                Object[] ownerOut = new Object[1];
                decodeString(ownerOffset, ownerKey, ownerLength, ownerOut);
                Class<?> ownerClass = Class.forName((String) ownerOut[0]);
                byte methodKey = (byte) stringTable[8];
                Object[] methodOut = new Object[1];
                decodeString((short) 1376, methodKey, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramTypeOut = new Object[1];
                decodeString(ownerOffset, ownerKey, ownerLength, paramTypeOut);
                paramTypes[0] = Class.forName((String) paramTypeOut[0]);
                tokens = (Object[]) ownerClass.getMethod(methodName, paramTypes).invoke(code, tokenArgs);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Turn each token into an instruction code
            int[] instructions = new int[tokens.length];
            for (int index = 0; index < tokens.length; index++) {
                Object token = tokens[index];
                short parserOffset;
                Object parsed;
                try {
                    Object[] parseArgs = {token};
                    parserOffset = (short) 1364;
                    short parserLength = (short) (tableLength | 0x1a10);
                    Object[] parserOut = new Object[1];
                    decodeString(parserOffset, ownerKey, parserLength, parserOut);
                    Class<?> parserClass = Class.forName((String) parserOut[0]);
                    short parseOffset = (short) 1374;
                    Object[] parseOut = new Object[1];
                    decodeString(parseOffset, (byte) (parseOffset & 0xeb), (short) 1801, parseOut);
                    String parseName = (String) parseOut[0];
                    Class[] parseTypes = new Class[1];
                    Object[] parseTypeOut = new Object[1];
                    decodeString(ownerOffset, ownerKey, ownerLength, parseTypeOut);
                    parseTypes[0] = Class.forName((String) parseTypeOut[0]);
                    parsed = parserClass.getMethod(parseName, parseTypes).invoke(null, parseArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int intValue;
                try {
                    short parserLength = (short) (tableLength | 0x1a10);
                    Object[] parserOut = new Object[1];
                    decodeString(parserOffset, ownerKey, parserLength, parserOut);
                    Class<?> parserClass = Class.forName((String) parserOut[0]);
                    Object[] valueOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, valueOut);
                    intValue = (Integer) parserClass.getMethod((String) valueOut[0], null).invoke(parsed, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                instructions[index] = intValue;
            }
            // Run the instruction stream
            while (true) {
                int next = pc + 1;
                try {
                    switch (frame.step(instructions[pc])) {
                        case -16:
                            pc = 33;
                            continue;
                        case -15:
                            {
                                frame.step(24);
                                // Any result other than 41 goes back to pc 7, and 41 moves on to
                                // pc 29.
                                if (frame.intResult != 41) {
                                    pc = 7;
                                    continue;
                                }
                                pc = 29;
                                continue;
                            }
                        case -14:
                            {
                                frame.step(7);
                                throw (Throwable) frame.objectResult;
                            }
                        case -13:
                            pc = 34;
                            continue;
                        case -12:
                            pc = 36;
                            continue;
                        case -11:
                            {
                                frame.step(21);
                                if (frame.intResult == 0) {
                                    pc = 27;
                                    continue;
                                }
                                break;
                            }
                        case -10:
                            pc = 1;
                            continue;
                        case -9:
                            pc = 18;
                            continue;
                        case -8:
                            {
                                frame.step(21);
                                if (frame.intResult == 0) {
                                    pc = 17;
                                    continue;
                                }
                                break;
                            }
                        case -7:
                            {
                                frame.intRegister = 1;
                                frame.step(2);
                                frame.step(16);
                                savedRegB = frame.intResult;
                                break;
                            }
                        case -6:
                            {
                                frame.intRegister = savedRegA;
                                frame.step(11);
                                break;
                            }
                        case -5:
                            {
                                frame.step(7);
                                return (KeyStoreConfig) frame.objectResult;
                            }
                        case -4:
                            pc = 9;
                            continue;
                        case -3:
                            pc = 19;
                            continue;
                        case -2:
                            {
                                frame.intRegister = 1;
                                frame.step(2);
                                frame.step(3);
                                // The session field is read from the manager that step 3 produced
                                // and handed to step 4 through objectRegister.
                                frame.objectRegister = ((KeyStoreManager) frame.objectResult).session;
                                frame.step(4);
                                break;
                            }
                        case -1:
                            pc = 4;
                            continue;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    // Here the handled range is pc 29 to 32 (next 30 to 33), and execution resumes
                    // at pc 28 after step 29 has been given the throwable.
                    if (next < 30 || next > 33) {
                        throw e;
                    }
                    next = 28;
                    frame.objectRegister = e;
                    frame.step(29);
                }
                pc = next;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
}
