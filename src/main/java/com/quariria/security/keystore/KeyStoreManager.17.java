package com.quariria.security.keystore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quariria.security.SecurityCallback;
import com.quariria.security.core.config.KeyStoreConfig;
import com.quariria.security.core.ta.key.KeyBackend;

import java.lang.ref.WeakReference;

/**
 * Each public method splits an encoded program into int ops. It then steps through them with a
 * StackMachine, and negative results from the machine select jumps or calls that happen in this
 * class.
 */
public final class KeyStoreManager {

    public static final byte[] stringTable = null;
    public static final int saltMask;
    /**
     * savedRegA and savedRegB are static. Every instance and every call reads and writes the same
     * two values.
     */
    static int savedRegA;
    static int savedRegB;
    private static byte[] scratchBytes;
    KeyStoreConfig session;
    private SecurityCallback callback;
    private Handler handler = new MainHandler(this, Looper.getMainLooper());
    /**
     * A WeakReference does not keep the Context alive, so get() can return null once the Context
     * is collected.
     */
    private WeakReference<Context> contextRef;

    // Decodes an encoded op list into ints and runs it through a StackMachine.
    public final byte[] execute(String alias) {
        try {
            StackMachine machine = new StackMachine(this, alias);
            byte programKey = (byte) stringTable[71];
            Object[] programOut = new Object[1];
            decodeString((short) 1136, programKey, (short) (programKey | 0x1ea), programOut);
            String programText = (String) programOut[0];
            // The same token argument and type lookup are used by all three public methods, so
            // changing it changes how every program is split.
            byte argumentKey = (byte) stringTable[10];
            Object[] argumentOut = new Object[1];
            decodeString((short) 1380, argumentKey, (short) (argumentKey | 0x16b2), argumentOut);
            String tokenArgument = (String) argumentOut[0];
            short typeCode;
            byte typeKey;
            short typeSalt;
            Object[] tokens;
            try {
                Object[] args = {tokenArgument};
                typeCode = (short) 1365;
                typeKey = (byte) 62;
                typeSalt = (short) 2199;
                Object[] typeOut = new Object[1];
                decodeString(typeCode, typeKey, typeSalt, typeOut);
                Class<?> type = Class.forName((String) typeOut[0]);
                byte methodKey = (byte) stringTable[8];
                Object[] methodOut = new Object[1];
                decodeString((short) 1376, methodKey, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramOut = new Object[1];
                decodeString(typeCode, typeKey, typeSalt, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                // Method.invoke wraps a failure in InvocationTargetException. Rethrowing the cause
                // shows callers the original exception. Any other throwable that carries a cause
                // is also replaced by that cause.
                tokens = (Object[]) type.getMethod(methodName, paramTypes).invoke(programText, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Each token becomes exactly one op. If there are no tokens, ops is empty, and reading
            // ops[0] at pc 0 throws ArrayIndexOutOfBoundsException. That index is outside both
            // guarded ranges, so it propagates.
            int[] ops = new int[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                Object token = tokens[i];
                short parserCode;
                Object parsed;
                try {
                    Object[] args = {token};
                    parserCode = (short) 1364;
                    short parserSalt = (short) (saltMask | 0x1a10);
                    Object[] parserOut = new Object[1];
                    decodeString(parserCode, typeKey, parserSalt, parserOut);
                    Class<?> parser = Class.forName((String) parserOut[0]);
                    short nameCode = (short) 1374;
                    Object[] nameOut = new Object[1];
                    decodeString(nameCode, (byte) (nameCode & 0xeb), (short) 1801, nameOut);
                    String parseMethodName = (String) nameOut[0];
                    Class[] paramTypes = new Class[1];
                    Object[] paramOut = new Object[1];
                    decodeString(typeCode, typeKey, typeSalt, paramOut);
                    paramTypes[0] = Class.forName((String) paramOut[0]);
                    // The parse method is static, so it is invoked with a null receiver. Its
                    // parameter type is resolved with the same code, key and salt as the type
                    // looked up above.
                    parsed = parser.getMethod(parseMethodName, paramTypes).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int intValue;
                try {
                    short parserSalt = (short) (saltMask | 0x1a10);
                    Object[] parserOut = new Object[1];
                    decodeString(parserCode, typeKey, parserSalt, parserOut);
                    Class<?> parser = Class.forName((String) parserOut[0]);
                    Object[] valueOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, valueOut);
                    // The result is unboxed through an Integer cast. A null or non-Integer result
                    // throws here and is passed up unchanged, because it has no cause.
                    intValue = (Integer) parser.getMethod((String) valueOut[0], null).invoke(parsed, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ops[i] = intValue;
            }
            int pc = 0;
            while (true) {
                // next is taken before the op runs, so the catch block still knows which op failed
                // after pc has been overwritten. A failure at op 31 to 34 resumes at 30, and one
                // at op 46 to 50 resumes at 45.
                int next = pc + 1;
                try {
                    int action = machine.execute(ops[pc]);
                    // Set before the switch on purpose. A plain break later replaces it with next,
                    // but case -25 with a flag other than 37 continues with this value, so that
                    // path resumes at op 31.
                    pc = 31;
                    switch (action) {
                        case -28:
                            pc = 67;
                            continue;
                        case -27:
                            {
                                machine.execute(24);
                                if (machine.flag != 19) {
                                    pc = 8;
                                    continue;
                                }
                                pc = 35;
                                continue;
                            }
                        case -26:
                            pc = 62;
                            continue;
                        case -25:
                            {
                                machine.execute(24);
                                if (machine.flag != 37) {
                                    continue;
                                }
                                pc = 17;
                                continue;
                            }
                        case -24:
                            pc = 1;
                            continue;
                        case -23:
                            pc = 61;
                            continue;
                        case -22:
                            {
                                machine.execute(18);
                                if (machine.flag == 0) {
                                    pc = 60;
                                    continue;
                                }
                                break;
                            }
                        case -21:
                            {
                                // Count 1 is one op-3 read, the manager itself, whose hash is
                                // pushed with op 11.
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(3);
                                // super.hashCode() gives Object's hashCode, even if this class
                                // overrides hashCode.
                                machine.intOperand = ((KeyStoreManager) machine.objectResult).superHashCode();
                                machine.execute(11);
                                break;
                            }
                        case -20:
                            pc = 6;
                            continue;
                        case -19:
                            pc = 46;
                            continue;
                        case -18:
                            {
                                machine.execute(21);
                                if (machine.flag == 0) {
                                    pc = 44;
                                    continue;
                                }
                                break;
                            }
                        case -17:
                            {
                                // Count 1 here is one int read through op 16. Its result flag is
                                // kept in savedRegB, and a later -10 step pushes it back.
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(16);
                                savedRegB = machine.flag;
                                break;
                            }
                        case -16:
                            {
                                machine.intOperand = savedRegA;
                                machine.execute(11);
                                break;
                            }
                        case -15:
                            {
                                machine.execute(7);
                                // This throw lands in the catch block below. Inside a guarded
                                // range it resumes at the handler op; elsewhere it leaves through
                                // sneakyThrow.
                                throw (Throwable) machine.objectResult;
                            }
                        case -14:
                            pc = 63;
                            continue;
                        case -13:
                            pc = 65;
                            continue;
                        case -12:
                            {
                                machine.execute(18);
                                if (machine.flag == 0) {
                                    pc = 29;
                                    continue;
                                }
                                break;
                            }
                        case -11:
                            {
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(16);
                                savedRegA = machine.flag;
                                break;
                            }
                        case -10:
                            {
                                machine.intOperand = savedRegB;
                                machine.execute(11);
                                break;
                            }
                        case -9:
                            pc = 51;
                            continue;
                        case -8:
                            {
                                machine.execute(7);
                                // objectResult must be a byte[]; any other type throws
                                // ClassCastException, which the catch block above handles like any
                                // other failure.
                                return (byte[]) machine.objectResult;
                            }
                        case -7:
                            {
                                // The count given before op 2 matches the reads that follow. Here
                                // it is 2: op 3 first yields the KeyBackend, then the alias
                                // string.
                                machine.intOperand = 2;
                                machine.execute(2);
                                machine.execute(3);
                                KeyBackend keyBackend = (KeyBackend) machine.objectResult;
                                machine.execute(3);
                                // The certificate bytes go into entryValue and op 4 takes them. A
                                // later -8 step returns the machine's object result as byte[].
                                machine.entryValue = keyBackend.getCertificateBytes((String) machine.objectResult);
                                machine.execute(4);
                                break;
                            }
                        case -6:
                            pc = 19;
                            continue;
                        case -5:
                            pc = 68;
                            continue;
                        case -4:
                            pc = 70;
                            continue;
                        case -3:
                            {
                                machine.execute(31);
                                if (machine.flag == 0) {
                                    pc = 5;
                                    continue;
                                }
                                break;
                            }
                        case -2:
                            {
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(3);
                                machine.entryValue = ((KeyStoreManager) machine.objectResult).interpretKey();
                                machine.execute(4);
                                break;
                            }
                        case -1:
                            pc = 13;
                            continue;
                        default:
                            break;
                    }
                    pc = next;
                } catch (Throwable e) {
                    // Only ops inside the guarded ranges have a handler; others propagate.
                    if (next >= 32 && next <= 35) {
                        pc = 30;
                    } else {
                        if (next < 47 || next > 51) {
                            throw e;
                        }
                        pc = 45;
                    }
                    // The throwable is handed over as entryValue only after the resume point is
                    // chosen, so op 29 runs with it before the loop reaches that point.
                    machine.entryValue = e;
                    machine.execute(29);
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Same two-stage scheme as execute, run over a different program with alias, data and extra
     * given to the machine. A byte[] comes back only when an op reports -5.
     */
    public final byte[] executeWithData(String alias, byte[] data, byte[] extra) {
        try {
            StackMachine machine = new StackMachine(this, alias, data, extra);
            byte programKey = (byte) stringTable[71];
            Object[] programOut = new Object[1];
            decodeString((short) 1281, programKey, (short) 6534, programOut);
            String programText = (String) programOut[0];
            byte argumentKey = (byte) stringTable[10];
            Object[] argumentOut = new Object[1];
            decodeString((short) 1380, argumentKey, (short) (argumentKey | 0x16b2), argumentOut);
            String tokenArgument = (String) argumentOut[0];
            short typeCode;
            byte typeKey;
            short typeSalt;
            Object[] tokens;
            try {
                Object[] args = {tokenArgument};
                typeCode = (short) 1365;
                typeKey = (byte) 62;
                typeSalt = (short) 2199;
                Object[] typeOut = new Object[1];
                decodeString(typeCode, typeKey, typeSalt, typeOut);
                Class<?> type = Class.forName((String) typeOut[0]);
                byte methodKey = (byte) stringTable[8];
                Object[] methodOut = new Object[1];
                decodeString((short) 1376, methodKey, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramOut = new Object[1];
                decodeString(typeCode, typeKey, typeSalt, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                tokens = (Object[]) type.getMethod(methodName, paramTypes).invoke(programText, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int[] ops = new int[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                Object token = tokens[i];
                short parserCode;
                Object parsed;
                try {
                    Object[] args = {token};
                    parserCode = (short) 1364;
                    short parserSalt = (short) (saltMask | 0x1a10);
                    Object[] parserOut = new Object[1];
                    decodeString(parserCode, typeKey, parserSalt, parserOut);
                    Class<?> parser = Class.forName((String) parserOut[0]);
                    short nameCode = (short) 1374;
                    Object[] nameOut = new Object[1];
                    decodeString(nameCode, (byte) (nameCode & 0xeb), (short) 1801, nameOut);
                    String parseMethodName = (String) nameOut[0];
                    Class[] paramTypes = new Class[1];
                    Object[] paramOut = new Object[1];
                    decodeString(typeCode, typeKey, typeSalt, paramOut);
                    paramTypes[0] = Class.forName((String) paramOut[0]);
                    parsed = parser.getMethod(parseMethodName, paramTypes).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int intValue;
                try {
                    short parserSalt = (short) (saltMask | 0x1a10);
                    Object[] parserOut = new Object[1];
                    decodeString(parserCode, typeKey, parserSalt, parserOut);
                    Class<?> parser = Class.forName((String) parserOut[0]);
                    Object[] valueOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, valueOut);
                    intValue = (Integer) parser.getMethod((String) valueOut[0], null).invoke(parsed, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ops[i] = intValue;
            }
            int pc = 0;
            while (true) {
                int next = pc + 1;
                // Unlike execute, this loop has no handler ranges. Any failure in a step leaves
                // the method through sneakyThrow.
                switch (machine.execute(ops[pc])) {
                    case -12:
                        pc = 28;
                        continue;
                    case -11:
                        {
                            machine.execute(24);
                            int top = machine.flag;
                            // The first test adds nothing, so only a top value of 93 jumps to op
                            // 1; every other value goes to op 22.
                            if (top != 35 && top == 93) {
                                pc = 1;
                                continue;
                            }
                            pc = 22;
                            continue;
                        }
                    case -10:
                        pc = 29;
                        continue;
                    case -9:
                        pc = 31;
                        continue;
                    case -8:
                        {
                            machine.execute(18);
                            if (machine.flag == 0) {
                                // Only next changes here. A zero flag steps to op 21; any other
                                // flag steps to pc + 1.
                                next = 21;
                            }
                            break;
                        }
                    case -7:
                        {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(16);
                            savedRegA = machine.flag;
                            break;
                        }
                    case -6:
                        {
                            machine.intOperand = savedRegB;
                            machine.execute(11);
                            break;
                        }
                    case -5:
                        {
                            machine.execute(7);
                            return (byte[]) machine.objectResult;
                        }
                    case -4:
                        pc = 13;
                        continue;
                    case -3:
                        pc = 11;
                        continue;
                    case -2:
                        {
                            // The count is 5. Op 3 is read four times, giving the manager, the
                            // alias and two byte arrays, and op 16 is read once, giving the int
                            // for runScript.
                            machine.intOperand = 5;
                            machine.execute(2);
                            machine.execute(3);
                            KeyStoreManager keyStoreManager = (KeyStoreManager) machine.objectResult;
                            machine.execute(3);
                            String scriptAlias = (String) machine.objectResult;
                            machine.execute(3);
                            byte[] first = (byte[]) machine.objectResult;
                            machine.execute(3);
                            byte[] second = (byte[]) machine.objectResult;
                            machine.execute(16);
                            machine.entryValue = keyStoreManager.runScript(scriptAlias, first, second, machine.flag);
                            machine.execute(4);
                            break;
                        }
                    case -1:
                        pc = 7;
                        continue;
                    default:
                        break;
                }
                pc = next;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Runs a third program over the alias and reports the machine's final flag as a boolean. True
     * means the flag was non-zero.
     */
    public final boolean checkState(String alias) {
        try {
            StackMachine machine = new StackMachine(this, alias);
            byte programKey = (byte) stringTable[71];
            Object[] programOut = new Object[1];
            decodeString((short) 1154, programKey, (short) (programKey | 0x186c), programOut);
            String programText = (String) programOut[0];
            byte argumentKey = (byte) stringTable[10];
            Object[] argumentOut = new Object[1];
            decodeString((short) 1380, argumentKey, (short) (argumentKey | 0x16b2), argumentOut);
            String tokenArgument = (String) argumentOut[0];
            short typeCode;
            byte typeKey;
            short typeSalt;
            Object[] tokens;
            try {
                Object[] args = {tokenArgument};
                typeCode = (short) 1365;
                typeKey = (byte) 62;
                typeSalt = (short) 2199;
                Object[] typeOut = new Object[1];
                decodeString(typeCode, typeKey, typeSalt, typeOut);
                Class<?> type = Class.forName((String) typeOut[0]);
                byte methodKey = (byte) stringTable[8];
                Object[] methodOut = new Object[1];
                decodeString((short) 1376, methodKey, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramOut = new Object[1];
                decodeString(typeCode, typeKey, typeSalt, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                tokens = (Object[]) type.getMethod(methodName, paramTypes).invoke(programText, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int[] ops = new int[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                Object token = tokens[i];
                short parserCode;
                Object parsed;
                try {
                    Object[] args = {token};
                    parserCode = (short) 1364;
                    short parserSalt = (short) (saltMask | 0x1a10);
                    Object[] parserOut = new Object[1];
                    decodeString(parserCode, typeKey, parserSalt, parserOut);
                    Class<?> parser = Class.forName((String) parserOut[0]);
                    short nameCode = (short) 1374;
                    Object[] nameOut = new Object[1];
                    decodeString(nameCode, (byte) (nameCode & 0xeb), (short) 1801, nameOut);
                    String parseMethodName = (String) nameOut[0];
                    Class[] paramTypes = new Class[1];
                    Object[] paramOut = new Object[1];
                    decodeString(typeCode, typeKey, typeSalt, paramOut);
                    paramTypes[0] = Class.forName((String) paramOut[0]);
                    parsed = parser.getMethod(parseMethodName, paramTypes).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int intValue;
                try {
                    short parserSalt = (short) (saltMask | 0x1a10);
                    Object[] parserOut = new Object[1];
                    decodeString(parserCode, typeKey, parserSalt, parserOut);
                    Class<?> parser = Class.forName((String) parserOut[0]);
                    Object[] valueOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, valueOut);
                    intValue = (Integer) parser.getMethod((String) valueOut[0], null).invoke(parsed, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ops[i] = intValue;
            }
            int pc = 0;
            while (true) {
                int next = pc + 1;
                // Inside this block, break step skips the push and only advances pc. A plain break
                // leaves just the switch, so it reaches the push of value. Continue jumps straight
                // to the pc that was set.
                step: {
                    int value;
                    switch (machine.execute(ops[pc])) {
                        case -30:
                            pc = 61;
                            continue;
                        case -29:
                            {
                                machine.execute(24);
                                int top = machine.flag;
                                pc = 13;
                                // A top value of 1 jumps to op 11; every other value jumps to op
                                // 13.
                                switch (top) {
                                    case 1:
                                        pc = 11;
                                        break;
                                    default:
                                        break;
                                }
                                continue;
                            }
                        case -28:
                            next = 56;
                            break step;
                        case -27:
                            {
                                machine.execute(24);
                                int top = machine.flag;
                                // The first test is implied by the second. 95 goes to op 11 and
                                // every other value to op 35.
                                next = top != 22 && top == 95 ? 11 : 35;
                                break step;
                            }
                        case -26:
                            pc = 1;
                            continue;
                        case -25:
                            next = 55;
                            break step;
                        case -24:
                            {
                                machine.execute(21);
                                if (machine.flag == 0) {
                                    next = 54;
                                }
                                break step;
                            }
                        case -23:
                            next = 6;
                            break step;
                        case -22:
                            next = 45;
                            break step;
                        case -21:
                            {
                                machine.execute(18);
                                if (machine.flag == 0) {
                                    next = 44;
                                }
                                break step;
                            }
                        case -20:
                            {
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(16);
                                savedRegA = machine.flag;
                                break step;
                            }
                        case -19:
                            value = savedRegB;
                            break;
                        case -18:
                            next = 23;
                            break step;
                        case -17:
                            next = 34;
                            break step;
                        case -16:
                            {
                                machine.execute(21);
                                if (machine.flag == 0) {
                                    next = 33;
                                }
                                break step;
                            }
                        case -15:
                            {
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(16);
                                savedRegB = machine.flag;
                                break step;
                            }
                        case -14:
                            value = savedRegA;
                            break;
                        case -13:
                            next = 46;
                            break step;
                        case -12:
                            next = 25;
                            break step;
                        case -11:
                            {
                                machine.intOperand = 2;
                                machine.execute(2);
                                machine.execute(3);
                                KeyBackend keyBackend = (KeyBackend) machine.objectResult;
                                machine.execute(3);
                                // The key check is pushed as 1 or 0, so later ops test it like any
                                // other int.
                                value = keyBackend.hasKeyEntry((String) machine.objectResult) ? 1 : 0;
                                break;
                            }
                        case -10:
                            {
                                machine.execute(63);
                                // This is the only normal exit. Op 63 leaves the answer in flag.
                                return machine.flag != 0;
                            }
                        case -9:
                            pc = 62;
                            continue;
                        case -8:
                            next = 64;
                            break step;
                        case -7:
                            {
                                machine.execute(18);
                                if (machine.flag == 0) {
                                    next = 10;
                                }
                                break step;
                            }
                        case -6:
                            {
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(3);
                                // The single object read, count 1, is passed as the only argument
                                // to the static check below.
                                Object target = machine.objectResult;
                                try {
                                    Object[] args = {target};
                                    short checkCode = (short) 1359;
                                    // This key comes from index 974 of stringTable, while the
                                    // other lookups use small indices.
                                    byte checkKey = (byte) stringTable[974];
                                    Object[] checkOut = new Object[1];
                                    decodeString(checkCode, checkKey, (short) 1487, checkOut);
                                    Class<?> checker = Class.forName((String) checkOut[0]);
                                    Object[] nameOut = new Object[1];
                                    decodeString((short) 1374, (byte) 61, (short) 1524, nameOut);
                                    String checkMethodName = (String) nameOut[0];
                                    Class[] paramTypes = new Class[1];
                                    Object[] paramOut = new Object[1];
                                    decodeString(checkCode, typeKey, (short) 6027, paramOut);
                                    paramTypes[0] = Class.forName((String) paramOut[0]);
                                    // The Boolean from the reflective check is unboxed and pushed
                                    // as 1 or 0. A null result would throw NullPointerException,
                                    // which has no cause and so is rethrown as is.
                                    value = ((Boolean) checker.getMethod(checkMethodName, paramTypes).invoke(null, args)).booleanValue() ? 1 : 0;
                                    break;
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                            }
                        case -5:
                            pc = 57;
                            continue;
                        case -4:
                            pc = 59;
                            continue;
                        case -3:
                            {
                                // pc is set before op 5 runs. A zero flag jumps to op 5, and any
                                // other flag steps to pc + 1.
                                pc = 5;
                                machine.execute(5);
                                if (machine.flag == 0) {
                                    continue;
                                }
                                break step;
                            }
                        case -2:
                            {
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(3);
                                machine.entryValue = ((KeyStoreManager) machine.objectResult).interpretKey();
                                machine.execute(4);
                                break step;
                            }
                        case -1:
                            pc = 18;
                            continue;
                        default:
                            break step;
                    }
                    // Cases that produce a value push it onto the machine.
                    machine.intOperand = value;
                    machine.execute(11);
                }
                pc = next;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Gives the case -21 step access to Object's hashCode through a private method.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
