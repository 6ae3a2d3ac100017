package com.quariria.security.keystore;

import android.content.Context;
import com.quariria.security.SecurityCallback;
import com.quariria.security.core.config.KeyStoreConfig;
import com.quariria.security.core.ta.key.KeyBackend;

import java.lang.ref.WeakReference;
import java.security.KeyStoreException;

/**
 * Each public method builds a StackMachine over its arguments and decodes a program string. It
 * splits that string with a decoded separator and turns each token into an int opcode by
 * reflection. It then runs the opcodes, handling negative results here as jumps, branches,
 * KeyBackend calls and returns.
 */
public final class KeyStoreManager {
    public static final byte[] DECODE_TABLE = null;
    public static final int DECODE_SEED;
    /**
     * Static, so shared by every instance and every call. Instructions store into these from flag
     * and push them back through execute(11), so concurrent calls on any instance see each other's
     * values.
     */
    static int lhUpper;
    static int lhLower;
    private static byte[] __keystreamBuf;
    KeyStoreConfig keyStoreConfig;
    private SecurityCallback callback;
    /**
     * Held weakly so the manager does not keep the Context reachable, and get() may return null.
     */
    private WeakReference<Context> contextRef;

    /**
     * Returns normally only through result -8. The keystore call itself is KeyBackend.initKeyStore
     * in case -7.
     */
    public final void initKeyStore(String keyAlias) throws KeyStoreException {
        try {
            StackMachine machine = new StackMachine(this, keyAlias);
            byte programSeed = (byte) DECODE_TABLE[71];
            Object[] programOut = new Object[1];
            decodeString((short) 1254, programSeed, (short) 7684, programOut);
            int pc = 0;
            String program = (String) programOut[0];
            byte separatorSeed = (byte) DECODE_TABLE[10];
            Object[] separatorOut = new Object[1];
            decodeString((short) 1380, separatorSeed, (short) (separatorSeed | 0x16b2), separatorOut);
            String separator = (String) separatorOut[0];
            short typeKey;
            byte typeSeed;
            short typeSalt;
            Object[] tokens;
            // Split the decoded program into its instruction tokens.
            try {
                Object[] tokenizeArgs = {separator};
                // These three are read again in the token loop. That compiles only because every
                // catch path ends in a throw; a catch that completed normally would leave them
                // unassigned there.
                typeKey = (short) 1365;
                typeSeed = (byte) 62;
                typeSalt = (short) 2199;
                Object[] classOut = new Object[1];
                decodeString(typeKey, typeSeed, typeSalt, classOut);
                Class<?> receiverClass = Class.forName((String) classOut[0]);
                byte methodSeed = (byte) DECODE_TABLE[8];
                Object[] methodOut = new Object[1];
                decodeString((short) 1376, methodSeed, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramOut = new Object[1];
                decodeString(typeKey, typeSeed, typeSalt, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                // The program string is the receiver and the separator the only argument. The
                // length of the returned array fixes how many instructions there are.
                tokens = (Object[]) receiverClass.getMethod(methodName, paramTypes).invoke(program, tokenizeArgs);
            } catch (Throwable e) {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException. Rethrowing getCause lets the original propagate, and
                // a failure with no cause is rethrown unchanged.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // One opcode per token, kept at the same index as its token.
            int[] instructions = new int[tokens.length];
            int index = 0;
            while (index < tokens.length) {
                Object token = tokens[index];
                short parserKey;
                Object parsed;
                try {
                    Object[] parseArgs = {token};
                    parserKey = (short) 1364;
                    short parserSalt = (short) (DECODE_SEED | 0x1a10);
                    Object[] classOut = new Object[1];
                    decodeString(parserKey, typeSeed, parserSalt, classOut);
                    Class<?> parserClass = Class.forName((String) classOut[0]);
                    short parseMethodKey = (short) 1374;
                    Object[] methodOut = new Object[1];
                    // The seed comes from the key: 1374 is 0x55E, and 0x55E & 0xEB gives 0x4A,
                    // that is 74.
                    decodeString(parseMethodKey, (byte) (parseMethodKey & 0xeb), (short) 1801, methodOut);
                    String parseMethodName = (String) methodOut[0];
                    Class[] paramTypes = new Class[1];
                    Object[] paramOut = new Object[1];
                    decodeString(typeKey, typeSeed, typeSalt, paramOut);
                    paramTypes[0] = Class.forName((String) paramOut[0]);
                    // Static method, so invoke gets a null receiver. Each token is parsed on its
                    // own.
                    parsed = parserClass.getMethod(parseMethodName, paramTypes).invoke(null, parseArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int opcode;
                try {
                    short parserSalt = (short) (DECODE_SEED | 0x1a10);
                    Object[] classOut = new Object[1];
                    // parserKey is still assigned here because the earlier catch always throws.
                    // The class name is decoded again because the earlier local is scoped to that
                    // try.
                    decodeString(parserKey, typeSeed, parserSalt, classOut);
                    Class<?> parserClass = Class.forName((String) classOut[0]);
                    Object[] methodOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, methodOut);
                    // Called on the parsed object with no arguments. The result is unboxed to int,
                    // so a null return throws NullPointerException.
                    opcode = (Integer) parserClass.getMethod((String) methodOut[0], null).invoke(parsed, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                instructions[index] = opcode;
                index++;
                pc = 0;
            }
            // Run the decoded instructions on the stack machine.
            dispatch:
            while (true) {
                // A continue dispatch restarts from pc, which already holds current + 1 unless a
                // conditional case overwrote it. A plain continue jumps by reloading current in
                // the inner loop.
                int current = pc;
                while (true) {
                    pc = current + 1;
                    int operand;
                    // Only negative results are handled. Any other value falls to default and
                    // moves on to the next instruction. An index outside the array throws
                    // ArrayIndexOutOfBoundsException, which leaves through rethrow.
                    switch (machine.execute(instructions[current])) {
                        case -19:
                            current = 1;
                            continue;
                        case -18:
                            current = 38;
                            continue;
                        case -17:
                            {
                                // execute(18) sets flag. Zero jumps to 37, and anything else goes
                                // on to the next instruction.
                                machine.execute(18);
                                if (machine.flag == 0) {
                                    pc = 37;
                                }
                                continue dispatch;
                            }
                        case -16:
                            {
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(16);
                                // The value left in flag by execute(16) is kept in the static
                                // field, shared with every other call.
                                lhUpper = machine.flag;
                                continue dispatch;
                            }
                        case -15:
                            operand = lhLower;
                            break;
                        case -14:
                            current = 15;
                            continue;
                        case -13:
                            current = 27;
                            continue;
                        case -12:
                            {
                                // Zero jumps to 26, and anything else goes on in order.
                                machine.execute(21);
                                if (machine.flag == 0) {
                                    pc = 26;
                                }
                                continue dispatch;
                            }
                        case -11:
                            {
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(16);
                                lhLower = machine.flag;
                                continue dispatch;
                            }
                        case -10:
                            operand = lhUpper;
                            break;
                        case -9:
                            current = 28;
                            continue;
                        case -8:
                            // The only exit from initKeyStore that does not throw.
                            return;
                        case -7:
                            {
                                // The count set before execute(2) matches the number of execute(3)
                                // reads that follow: 2 here, 4 in verifySignature, 1 where
                                // interpretKey is called. The reads come in a fixed order, and
                                // each is cast to the type expected at its position.
                                machine.intOperand = 2;
                                machine.execute(2);
                                machine.execute(3);
                                KeyBackend backend = (KeyBackend) machine.objectResult;
                                machine.execute(3);
                                backend.initKeyStore((String) machine.objectResult);
                                continue dispatch;
                            }
                        case -6:
                            current = 17;
                            continue;
                        case -5:
                            current = 7;
                            continue;
                        case -4:
                            current = 6;
                            continue;
                        case -3:
                            {
                                // Zero jumps to 5, and anything else goes on in order.
                                machine.execute(31);
                                if (machine.flag == 0) {
                                    pc = 5;
                                }
                                continue dispatch;
                            }
                        case -2:
                            {
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(3);
                                // The value reaches the machine through entryValue, which is set
                                // before execute(4) runs.
                                machine.entryValue = ((KeyStoreManager) machine.objectResult).interpretKey();
                                machine.execute(4);
                                continue dispatch;
                            }
                        case -1:
                            current = 12;
                            continue;
                        default:
                            continue dispatch;
                    }
                    // Reached only from cases -15 and -10, which push a static value through
                    // execute(11) before resuming at pc.
                    machine.intOperand = operand;
                    machine.execute(11);
                    break;
                }
            }
        } catch (Throwable thrown) {
            // Written as a throw so the compiler sees this path end. Whatever rethrow returns is
            // what gets thrown.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns only through case -8. Case -20 throws the Throwable taken from execute(7), and all
     * other failures end in rethrow.
     */
    public final boolean verifySignature(String keyAlias, byte[] data, byte[] signature) {
        try {
            StackMachine machine = new StackMachine(this, keyAlias, data, signature);
            byte programSeed = (byte) DECODE_TABLE[71];
            Object[] programOut = new Object[1];
            decodeString((short) 1196, programSeed, (short) (programSeed | 0x1fcc), programOut);
            String program = (String) programOut[0];
            byte separatorSeed = (byte) DECODE_TABLE[10];
            Object[] separatorOut = new Object[1];
            decodeString((short) 1380, separatorSeed, (short) (separatorSeed | 0x16b2), separatorOut);
            String separator = (String) separatorOut[0];
            short typeKey;
            byte typeSeed;
            short typeSalt;
            Object[] tokens;
            // Split the decoded program into its instruction tokens.
            try {
                Object[] tokenizeArgs = {separator};
                typeKey = (short) 1365;
                typeSeed = (byte) 62;
                typeSalt = (short) 2199;
                Object[] classOut = new Object[1];
                decodeString(typeKey, typeSeed, typeSalt, classOut);
                Class<?> receiverClass = Class.forName((String) classOut[0]);
                byte methodSeed = (byte) DECODE_TABLE[8];
                Object[] methodOut = new Object[1];
                decodeString((short) 1376, methodSeed, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramOut = new Object[1];
                decodeString(typeKey, typeSeed, typeSalt, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                tokens = (Object[]) receiverClass.getMethod(methodName, paramTypes).invoke(program, tokenizeArgs);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int[] instructions = new int[tokens.length];
            for (int index = 0; index < tokens.length; index++) {
                Object token = tokens[index];
                short parserKey;
                Object parsed;
                try {
                    Object[] parseArgs = {token};
                    parserKey = (short) 1364;
                    short parserSalt = (short) (DECODE_SEED | 0x1a10);
                    Object[] classOut = new Object[1];
                    decodeString(parserKey, typeSeed, parserSalt, classOut);
                    Class<?> parserClass = Class.forName((String) classOut[0]);
                    short parseMethodKey = (short) 1374;
                    Object[] methodOut = new Object[1];
                    decodeString(parseMethodKey, (byte) (parseMethodKey & 0xeb), (short) 1801, methodOut);
                    String parseMethodName = (String) methodOut[0];
                    Class[] paramTypes = new Class[1];
                    Object[] paramOut = new Object[1];
                    decodeString(typeKey, typeSeed, typeSalt, paramOut);
                    paramTypes[0] = Class.forName((String) paramOut[0]);
                    parsed = parserClass.getMethod(parseMethodName, paramTypes).invoke(null, parseArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int opcode;
                try {
                    short parserSalt = (short) (DECODE_SEED | 0x1a10);
                    Object[] classOut = new Object[1];
                    decodeString(parserKey, typeSeed, parserSalt, classOut);
                    Class<?> parserClass = Class.forName((String) classOut[0]);
                    Object[] methodOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, methodOut);
                    opcode = (Integer) parserClass.getMethod((String) methodOut[0], null).invoke(parsed, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                instructions[index] = opcode;
            }
            // Run the decoded instructions on the stack machine.
            int pc = 0;
            while (true) {
                // next is taken before execute runs, so the catch below tests the index of the
                // instruction that faulted, whatever pc a case set afterwards.
                int next = pc + 1;
                try {
                    int result = machine.execute(instructions[pc]);
                    // Case -22 continues without setting pc, so this value is where it resumes
                    // whenever flag is not 45. Every other case either overwrites pc or reaches pc
                    // = next.
                    pc = 18;
                    switch (result) {
                        case -25:
                            pc = 50;
                            continue;
                        case -24:
                            {
                                machine.execute(24);
                                // Flag 0 jumps to 40, and any other value jumps to 16.
                                switch (machine.flag) {
                                    case 0:
                                        pc = 40;
                                        continue;
                                    default:
                                        pc = 16;
                                        continue;
                                }
                            }
                        case -23:
                            pc = 45;
                            continue;
                        case -22:
                            {
                                machine.execute(24);
                                int value = machine.flag;
                                if (value != 7 && value == 45) {
                                    pc = 8;
                                }
                                continue;
                            }
                        case -21:
                            {
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(3);
                                machine.intOperand = ((KeyStoreManager) machine.objectResult).superHashCode();
                                machine.execute(11);
                                break;
                            }
                        case -20:
                            {
                                machine.execute(7);
                                // This throw is inside the try, so it is handled in the program
                                // when next is 41 to 45. A null objectResult would make the throw
                                // raise NullPointerException instead.
                                throw (Throwable) machine.objectResult;
                            }
                        case -19:
                            pc = 51;
                            continue;
                        case -18:
                            pc = 53;
                            continue;
                        case -17:
                            {
                                machine.execute(21);
                                if (machine.flag == 0) {
                                    pc = 38;
                                    continue;
                                }
                                break;
                            }
                        case -16:
                            {
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(16);
                                lhLower = machine.flag;
                                break;
                            }
                        case -15:
                            {
                                machine.intOperand = lhUpper;
                                machine.execute(11);
                                break;
                            }
                        case -14:
                            pc = 6;
                            continue;
                        case -13:
                            pc = 28;
                            continue;
                        case -12:
                            {
                                machine.execute(18);
                                if (machine.flag == 0) {
                                    pc = 27;
                                    continue;
                                }
                                break;
                            }
                        case -11:
                            {
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(16);
                                lhUpper = machine.flag;
                                break;
                            }
                        case -10:
                            {
                                machine.intOperand = lhLower;
                                machine.execute(11);
                                break;
                            }
                        case -9:
                            pc = 1;
                            continue;
                        case -8:
                            {
                                machine.execute(63);
                                // execute(63) leaves the result in flag, and any nonzero value
                                // becomes true.
                                return machine.flag != 0;
                            }
                        case -7:
                            {
                                // Four reads, in order: backend, alias, data, signature.
                                machine.intOperand = 4;
                                machine.execute(2);
                                machine.execute(3);
                                KeyBackend backend = (KeyBackend) machine.objectResult;
                                machine.execute(3);
                                String alias = (String) machine.objectResult;
                                machine.execute(3);
                                byte[] payload = (byte[]) machine.objectResult;
                                machine.execute(3);
                                // The boolean is pushed as 1 or 0 through execute(11).
                                machine.intOperand = backend.verifySignature(alias, payload, (byte[]) machine.objectResult) ? 1 : 0;
                                machine.execute(11);
                                break;
                            }
                        case -6:
                            pc = 29;
                            continue;
                        case -5:
                            pc = 46;
                            continue;
                        case -4:
                            pc = 48;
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
                    // Only a fault from the instruction at index 40 to 44 (next 41 to 45) is
                    // handled inside the program. For example, a fault at index 44 gives next 45
                    // and is caught, while one at index 45 gives next 46 and propagates. Handling
                    // resumes at 39, with the Throwable placed in entryValue before execute(29)
                    // runs.
                    if (next < 41 || next > 45) {
                        throw e;
                    }
                    pc = 39;
                    machine.entryValue = e;
                    machine.execute(29);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns only through case -10. The KeyBackend result is handed to the machine, not returned
     * directly.
     */
    public final byte[] transformData(byte[] data) {
        try {
            StackMachine machine = new StackMachine(this, data);
            byte programSeed = (byte) DECODE_TABLE[71];
            Object[] programOut = new Object[1];
            decodeString((short) 1144, programSeed, (short) 2964, programOut);
            String program = (String) programOut[0];
            byte separatorSeed = (byte) DECODE_TABLE[10];
            Object[] separatorOut = new Object[1];
            decodeString((short) 1380, separatorSeed, (short) (separatorSeed | 0x16b2), separatorOut);
            String separator = (String) separatorOut[0];
            short typeKey;
            byte typeSeed;
            short typeSalt;
            Object[] tokens;
            // Split the decoded program into its instruction tokens.
            try {
                Object[] tokenizeArgs = {separator};
                typeKey = (short) 1365;
                typeSeed = (byte) 62;
                typeSalt = (short) 2199;
                Object[] classOut = new Object[1];
                decodeString(typeKey, typeSeed, typeSalt, classOut);
                Class<?> receiverClass = Class.forName((String) classOut[0]);
                byte methodSeed = (byte) DECODE_TABLE[8];
                Object[] methodOut = new Object[1];
                decodeString((short) 1376, methodSeed, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramOut = new Object[1];
                decodeString(typeKey, typeSeed, typeSalt, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                tokens = (Object[]) receiverClass.getMethod(methodName, paramTypes).invoke(program, tokenizeArgs);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int[] instructions = new int[tokens.length];
            for (int index = 0; index < tokens.length; index++) {
                Object token = tokens[index];
                short parserKey;
                Object parsed;
                try {
                    Object[] parseArgs = {token};
                    parserKey = (short) 1364;
                    short parserSalt = (short) (DECODE_SEED | 0x1a10);
                    Object[] classOut = new Object[1];
                    decodeString(parserKey, typeSeed, parserSalt, classOut);
                    Class<?> parserClass = Class.forName((String) classOut[0]);
                    short parseMethodKey = (short) 1374;
                    Object[] methodOut = new Object[1];
                    decodeString(parseMethodKey, (byte) (parseMethodKey & 0xeb), (short) 1801, methodOut);
                    String parseMethodName = (String) methodOut[0];
                    Class[] paramTypes = new Class[1];
                    Object[] paramOut = new Object[1];
                    decodeString(typeKey, typeSeed, typeSalt, paramOut);
                    paramTypes[0] = Class.forName((String) paramOut[0]);
                    parsed = parserClass.getMethod(parseMethodName, paramTypes).invoke(null, parseArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int opcode;
                try {
                    short parserSalt = (short) (DECODE_SEED | 0x1a10);
                    Object[] classOut = new Object[1];
                    decodeString(parserKey, typeSeed, parserSalt, classOut);
                    Class<?> parserClass = Class.forName((String) classOut[0]);
                    Object[] methodOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, methodOut);
                    opcode = (Integer) parserClass.getMethod((String) methodOut[0], null).invoke(parsed, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                instructions[index] = opcode;
            }
            // Run the decoded instructions on the stack machine.
            int pc = 0;
            while (true) {
                // next is fixed before the instruction runs so the catch range check refers to the
                // faulting index.
                int next = pc + 1;
                try {
                    switch (machine.execute(instructions[pc])) {
                        case -28:
                            pc = 64;
                            continue;
                        case -27:
                            {
                                machine.execute(24);
                                // Flag 54 jumps to 8, and any other value jumps to 6.
                                if (machine.flag != 54) {
                                    pc = 6;
                                    continue;
                                }
                                pc = 8;
                                continue;
                            }
                        case -26:
                            pc = 59;
                            continue;
                        case -25:
                            {
                                machine.execute(24);
                                // Flag 1 jumps to 18, and any other value jumps to 45.
                                switch (machine.flag) {
                                    case 1:
                                        pc = 18;
                                        continue;
                                    default:
                                        pc = 45;
                                        continue;
                                }
                            }
                        case -24:
                            pc = 1;
                            continue;
                        case -23:
                            pc = 58;
                            continue;
                        case -22:
                            {
                                machine.execute(21);
                                if (machine.flag == 0) {
                                    pc = 57;
                                    continue;
                                }
                                break;
                            }
                        case -21:
                            {
                                machine.execute(7);
                                // Thrown inside the try, so the catch below may handle it in the
                                // program when next is 46 to 49.
                                throw (Throwable) machine.objectResult;
                            }
                        case -20:
                            pc = 60;
                            continue;
                        case -19:
                            pc = 62;
                            continue;
                        case -18:
                            {
                                machine.execute(18);
                                if (machine.flag == 0) {
                                    pc = 43;
                                    continue;
                                }
                                break;
                            }
                        case -17:
                            {
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(16);
                                lhUpper = machine.flag;
                                break;
                            }
                        case -16:
                            {
                                machine.intOperand = lhLower;
                                machine.execute(11);
                                break;
                            }
                        case -15:
                            pc = 20;
                            continue;
                        case -14:
                            pc = 32;
                            continue;
                        case -13:
                            {
                                machine.execute(21);
                                if (machine.flag == 0) {
                                    pc = 31;
                                    continue;
                                }
                                break;
                            }
                        case -12:
                            {
                                machine.intOperand = 1;
                                machine.execute(2);
                                machine.execute(16);
                                lhLower = machine.flag;
                                break;
                            }
                        case -11:
                            {
                                machine.intOperand = lhUpper;
                                machine.execute(11);
                                break;
                            }
                        case -10:
                            {
                                machine.execute(7);
                                // A non-byte[] objectResult raises ClassCastException inside the
                                // try, so it meets the same catch as any other fault.
                                return (byte[]) machine.objectResult;
                            }
                        case -9:
                            pc = 49;
                            continue;
                        case -8:
                            pc = 22;
                            continue;
                        case -7:
                            {
                                machine.intOperand = 2;
                                machine.execute(2);
                                machine.execute(3);
                                KeyBackend backend = (KeyBackend) machine.objectResult;
                                machine.execute(3);
                                // The result goes back through entryValue, which is set before
                                // execute(4) runs.
                                machine.entryValue = backend.transformData((byte[]) machine.objectResult);
                                machine.execute(4);
                                break;
                            }
                        case -6:
                            pc = 33;
                            continue;
                        case -5:
                            pc = 65;
                            continue;
                        case -4:
                            pc = 67;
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
                    // Same rule as in verifySignature, for indexes 45 to 48 (next 46 to 49),
                    // resuming at 44. Every other fault leaves through rethrow.
                    if (next < 46 || next > 49) {
                        throw e;
                    }
                    pc = 44;
                    machine.entryValue = e;
                    machine.execute(29);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
}
