package com.quariria.security.keystore;

import android.content.Context;
import com.quariria.security.SecurityCallback;
import com.quariria.security.log.EngineLog;
import com.quariria.security.core.ta.key.KeyBackend;

import java.lang.ref.WeakReference;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;

/**
 * Each public method wraps its arguments in an Interpreter frame, decodes a script, turns it into
 * an int opcode array and steps through it. Results pass between this class and the frame through
 * intArg, objectArg, intValue and objectValue.
 */
public final class KeyStoreManager {

    public static final byte[] CODE_TABLE = null;
    public static final int CODE_SEED;
    static int savedRegA;
    static int savedRegB;
    private static byte[] byteCache;
    EngineLog engineLog;
    private SecurityCallback callback;
    private WeakReference<Context> contextRef;

    /**
     * Returns the int that opcode 63 leaves in the frame under code -6; that is the only normal
     * exit. Every failure leaves through rethrow$.
     */
    public final int runScript(String name) {
        try {
            Interpreter frame = new Interpreter(this, name);
            byte scriptSeed = (byte) CODE_TABLE[71];
            Object[] scriptOut = new Object[1];
            // The key is the seed with bits 0x2b4 forced on. A byte seed sign-extends before the
            // OR: seed 0x01 gives 0x2b5, while seed 0x80 (-128) gives 0xFFFFFFB4, which narrows to
            // -76.
            decodeString((short) 1193, scriptSeed, (short) (scriptSeed | 0x2b4), scriptOut);
            String script = (String) scriptOut[0];
            byte argSeed = (byte) CODE_TABLE[10];
            Object[] argOut = new Object[1];
            decodeString((short) 1380, argSeed, (short) (argSeed | 0x16b2), argOut);
            String scriptArg = (String) argOut[0];
            short typeIndex;
            byte typeSeed;
            short typeKey;
            Object[] tokens;
            // Splits the decoded script into its opcode tokens by reflection.
            try {
                Object[] callArgs = {scriptArg};
                typeIndex = (short) 1365;
                typeSeed = (byte) 62;
                typeKey = (short) 2199;
                Object[] typeOut = new Object[1];
                decodeString(typeIndex, typeSeed, typeKey, typeOut);
                Class<?> ownerClass = Class.forName((String) typeOut[0]);
                byte nameSeed = (byte) CODE_TABLE[8];
                Object[] nameOut = new Object[1];
                decodeString((short) 1376, nameSeed, (short) 6802, nameOut);
                String methodName = (String) nameOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramOut = new Object[1];
                // Uses the same index, seed and key as the owner-class lookup above, so the single
                // parameter type comes from the same decoded name.
                decodeString(typeIndex, typeSeed, typeKey, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                // The decoded script is the receiver and scriptArg is the single argument. The
                // result must be an Object[] or the cast throws ClassCastException.
                tokens = (Object[]) ownerClass.getMethod(methodName, paramTypes).invoke(script, callArgs);
            } catch (Throwable e) {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException, so rethrowing its cause surfaces the target's own
                // exception. A throwable with no cause is rethrown unchanged.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // One opcode is made per token. An empty token array leaves opcodes empty, so the
            // first step reads opcodes[0] and throws ArrayIndexOutOfBoundsException; that is
            // outside the handled window and leaves through rethrow$.
            int[] opcodes = new int[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                Object token = tokens[i];
                short valueIndex;
                Object boxed;
                try {
                    Object[] convertArgs = {token};
                    valueIndex = (short) 1364;
                    short valueKey = (short) (CODE_SEED | 0x1a10);
                    Object[] valueOut = new Object[1];
                    // typeSeed and valueIndex are assigned inside try blocks. They count as
                    // definitely assigned afterwards only because every catch here ends in a
                    // throw.
                    decodeString(valueIndex, typeSeed, valueKey, valueOut);
                    Class<?> valueClass = Class.forName((String) valueOut[0]);
                    short convertIndex = (short) 1374;
                    Object[] convertNameOut = new Object[1];
                    // The seed is convertIndex masked with 0xeb. Since 1374 is 0x55E and 0x55E &
                    // 0xEB is 0x4A, the byte is always 74.
                    decodeString(convertIndex, (byte) (convertIndex & 0xeb), (short) 1801, convertNameOut);
                    String convertName = (String) convertNameOut[0];
                    Class[] convertTypes = new Class[1];
                    Object[] convertTypeOut = new Object[1];
                    decodeString(typeIndex, typeSeed, typeKey, convertTypeOut);
                    convertTypes[0] = Class.forName((String) convertTypeOut[0]);
                    // Static call with a null receiver that converts one token into a boxed value.
                    boxed = valueClass.getMethod(convertName, convertTypes).invoke(null, convertArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int opcode;
                try {
                    short valueKey = (short) (CODE_SEED | 0x1a10);
                    Object[] valueOut = new Object[1];
                    decodeString(valueIndex, typeSeed, valueKey, valueOut);
                    Class<?> valueClass = Class.forName((String) valueOut[0]);
                    Object[] unboxNameOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, unboxNameOut);
                    // The boxed value is unboxed through a no-argument method. A null result would
                    // throw NullPointerException when the Integer is unboxed into opcode.
                    opcode = (Integer) valueClass.getMethod((String) unboxNameOut[0], null).invoke(boxed, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                opcodes[i] = opcode;
            }
            // Runs the opcodes on the interpreter frame; pc is the opcode index.
            int pc = 0;
            while (true) {
                // next is captured before the opcode runs, so the handler below judges a failure
                // by the opcode that was executing, not by a jump target later assigned to pc.
                int next = pc + 1;
                try {
                    // frame.execute returns a negative code for steps that need a jump, a branch,
                    // a throw, a return or a call made here. Any other value falls to default and
                    // moves to pc + 1.
                    switch (frame.execute(opcodes[pc])) {
                        case -24:
                            pc = 51;
                            continue;
                        case -23:
                            {
                                frame.execute(24);
                                int flag = frame.intValue;
                                // A nonzero flag moves to opcode 42 instead of pc + 1, while zero
                                // jumps to opcode 6.
                                next = 42;
                                switch (flag) {
                                    case 0:
                                        pc = 6;
                                        continue;
                                    default:
                                        break;
                                }
                                break;
                            }
                        case -22:
                            pc = 46;
                            continue;
                        case -21:
                            {
                                frame.execute(24);
                                // Only the value 64 leads to opcode 8; any other value leads to
                                // opcode 31.
                                if (frame.intValue != 64) {
                                    pc = 31;
                                    continue;
                                }
                                pc = 8;
                                continue;
                            }
                        case -20:
                            {
                                frame.execute(7);
                                // Throws the throwable the frame holds after opcode 7. If pc is
                                // inside the handled window, the handler below catches it and
                                // feeds it back to the frame.
                                throw (Throwable) frame.objectValue;
                            }
                        case -19:
                            pc = 52;
                            continue;
                        case -18:
                            pc = 54;
                            continue;
                        case -17:
                            {
                                frame.execute(18);
                                if (frame.intValue == 0) {
                                    pc = 40;
                                    continue;
                                }
                                break;
                            }
                        case -16:
                            {
                                // The count given before opcode 2 equals the number of values read
                                // afterwards with opcodes 3 and 16; here one int is read. Keep the
                                // count and the reads in step.
                                frame.intArg = 1;
                                frame.execute(2);
                                frame.execute(16);
                                // savedRegA and savedRegB are static, so a value stored here is
                                // seen by every instance and by the other two methods. Code -10
                                // reads this value back.
                                savedRegA = frame.intValue;
                                break;
                            }
                        case -15:
                            {
                                // Pushes the int last stored in savedRegB by code -11.
                                frame.intArg = savedRegB;
                                frame.execute(11);
                                break;
                            }
                        case -14:
                            pc = 1;
                            continue;
                        case -13:
                            pc = 30;
                            continue;
                        case -12:
                            {
                                frame.execute(21);
                                if (frame.intValue == 0) {
                                    pc = 29;
                                    continue;
                                }
                                break;
                            }
                        case -11:
                            {
                                frame.intArg = 1;
                                frame.execute(2);
                                frame.execute(16);
                                savedRegB = frame.intValue;
                                break;
                            }
                        case -10:
                            {
                                frame.intArg = savedRegA;
                                frame.execute(11);
                                break;
                            }
                        case -9:
                            pc = 20;
                            continue;
                        case -8:
                            pc = 18;
                            continue;
                        case -7:
                            {
                                // Two values are read after opcode 2, in this order: the
                                // KeyBackend, then the String passed to getKeyState. The count and
                                // the order must match how the script stored them.
                                frame.intArg = 2;
                                frame.execute(2);
                                frame.execute(3);
                                KeyBackend backend = (KeyBackend) frame.objectValue;
                                frame.execute(3);
                                frame.intArg = backend.getKeyState((String) frame.objectValue);
                                frame.execute(11);
                                break;
                            }
                        case -6:
                            {
                                frame.execute(63);
                                // Opcode 63 leaves the result in intValue.
                                return frame.intValue;
                            }
                        case -5:
                            pc = 47;
                            continue;
                        case -4:
                            pc = 49;
                            continue;
                        case -3:
                            {
                                frame.execute(31);
                                if (frame.intValue == 0) {
                                    pc = 5;
                                    continue;
                                }
                                break;
                            }
                        case -2:
                            {
                                frame.intArg = 1;
                                frame.execute(2);
                                frame.execute(3);
                                // Stores this manager's KeyBackend back into the frame through
                                // objectArg and opcode 4.
                                frame.objectArg = ((KeyStoreManager) frame.objectValue).getKeyBackend();
                                frame.execute(4);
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
                    // Only a throwable raised while pc is 42 to 45 is caught, because next is pc +
                    // 1. The throwable is handed to the frame through objectArg and opcode 29, and
                    // execution resumes at opcode 41. Outside that window, including an opcode
                    // index past the end of the array, it propagates to rethrow$.
                    if (next < 43 || next > 46) {
                        throw e;
                    }
                    pc = 41;
                    frame.objectArg = e;
                    frame.execute(29);
                }
            }
        } catch (Throwable undeclared$) {
            // Every throwable, checked or not, is passed to rethrow$. The throw keyword makes this
            // a terminating statement for the compiler whatever rethrow$ returns.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Returns the ECPublicKey the frame holds when code -8 is reached. KeyBackend.decodePublicKey,
     * called under code -7, is the only place here that produces a key.
     */
    public final ECPublicKey toPublicKey(byte[] encoded, ECParameterSpec spec) throws Exception {
        try {
            Interpreter frame = new Interpreter(this, encoded, spec);
            byte scriptSeed = (byte) CODE_TABLE[71];
            short scriptKey = (short) (CODE_SEED | 0x510);
            Object[] scriptOut = new Object[1];
            decodeString((short) 1143, scriptSeed, scriptKey, scriptOut);
            String script = (String) scriptOut[0];
            byte argSeed = (byte) CODE_TABLE[10];
            Object[] argOut = new Object[1];
            decodeString((short) 1380, argSeed, (short) (argSeed | 0x16b2), argOut);
            String scriptArg = (String) argOut[0];
            short typeIndex;
            byte typeSeed;
            short typeKey;
            Object[] tokens;
            // Splits the decoded script into its opcode tokens by reflection.
            try {
                Object[] callArgs = {scriptArg};
                typeIndex = (short) 1365;
                typeSeed = (byte) 62;
                typeKey = (short) 2199;
                Object[] typeOut = new Object[1];
                decodeString(typeIndex, typeSeed, typeKey, typeOut);
                Class<?> ownerClass = Class.forName((String) typeOut[0]);
                byte nameSeed = (byte) CODE_TABLE[8];
                Object[] nameOut = new Object[1];
                decodeString((short) 1376, nameSeed, (short) 6802, nameOut);
                String methodName = (String) nameOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramOut = new Object[1];
                decodeString(typeIndex, typeSeed, typeKey, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                tokens = (Object[]) ownerClass.getMethod(methodName, paramTypes).invoke(script, callArgs);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int[] opcodes = new int[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                Object token = tokens[i];
                short valueIndex;
                Object boxed;
                try {
                    Object[] convertArgs = {token};
                    valueIndex = (short) 1364;
                    short valueKey = (short) (CODE_SEED | 0x1a10);
                    Object[] valueOut = new Object[1];
                    decodeString(valueIndex, typeSeed, valueKey, valueOut);
                    Class<?> valueClass = Class.forName((String) valueOut[0]);
                    short convertIndex = (short) 1374;
                    Object[] convertNameOut = new Object[1];
                    decodeString(convertIndex, (byte) (convertIndex & 0xeb), (short) 1801, convertNameOut);
                    String convertName = (String) convertNameOut[0];
                    Class[] convertTypes = new Class[1];
                    Object[] convertTypeOut = new Object[1];
                    decodeString(typeIndex, typeSeed, typeKey, convertTypeOut);
                    convertTypes[0] = Class.forName((String) convertTypeOut[0]);
                    boxed = valueClass.getMethod(convertName, convertTypes).invoke(null, convertArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int opcode;
                try {
                    short valueKey = (short) (CODE_SEED | 0x1a10);
                    Object[] valueOut = new Object[1];
                    decodeString(valueIndex, typeSeed, valueKey, valueOut);
                    Class<?> valueClass = Class.forName((String) valueOut[0]);
                    Object[] unboxNameOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, unboxNameOut);
                    opcode = (Integer) valueClass.getMethod((String) unboxNameOut[0], null).invoke(boxed, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                opcodes[i] = opcode;
            }
            // Runs the opcodes on the interpreter frame; pc is the opcode index.
            int pc = 0;
            while (true) {
                int next = pc + 1;
                try {
                    toEight: {
                        switch (frame.execute(opcodes[pc])) {
                            case -30:
                                pc = 65;
                                continue;
                            case -29:
                                {
                                    frame.execute(24);
                                    switch (frame.intValue) {
                                        case 0:
                                            break toEight;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                            case -28:
                                pc = 60;
                                continue;
                            case -27:
                                {
                                    frame.execute(24);
                                    switch (frame.intValue) {
                                        // Zero goes to opcode 1, and any other value to opcode 53.
                                        case 0:
                                            pc = 1;
                                            continue;
                                        default:
                                            pc = 53;
                                            continue;
                                    }
                                }
                            case -26:
                                pc = 66;
                                continue;
                            case -25:
                                pc = 68;
                                continue;
                            case -24:
                                {
                                    frame.execute(31);
                                    if (frame.intValue == 0) {
                                        pc = 59;
                                        continue;
                                    }
                                    pc = next;
                                    continue;
                                }
                            case -23:
                                {
                                    frame.execute(7);
                                    // Throws the throwable the frame holds after opcode 7. It is
                                    // caught below only when pc is 54 to 59.
                                    throw (Throwable) frame.objectValue;
                                }
                            case -22:
                                pc = 61;
                                continue;
                            case -21:
                                pc = 63;
                                continue;
                            case -20:
                                {
                                    frame.execute(21);
                                    if (frame.intValue == 0) {
                                        pc = 51;
                                        continue;
                                    }
                                    pc = next;
                                    continue;
                                }
                            case -19:
                                pc = 17;
                                continue;
                            case -18:
                                pc = 41;
                                continue;
                            case -17:
                                {
                                    frame.execute(18);
                                    if (frame.intValue == 0) {
                                        pc = 40;
                                        continue;
                                    }
                                    pc = next;
                                    continue;
                                }
                            case -16:
                                {
                                    frame.intArg = 1;
                                    frame.execute(2);
                                    frame.execute(16);
                                    savedRegA = frame.intValue;
                                    pc = next;
                                    continue;
                                }
                            case -15:
                                {
                                    frame.intArg = savedRegB;
                                    frame.execute(11);
                                    pc = next;
                                    continue;
                                }
                            case -14:
                                pc = 6;
                                continue;
                            case -13:
                                pc = 30;
                                continue;
                            case -12:
                                {
                                    frame.execute(21);
                                    if (frame.intValue == 0) {
                                        pc = 29;
                                        continue;
                                    }
                                    pc = next;
                                    continue;
                                }
                            case -11:
                                {
                                    frame.intArg = 1;
                                    frame.execute(2);
                                    frame.execute(16);
                                    savedRegB = frame.intValue;
                                    pc = next;
                                    continue;
                                }
                            case -10:
                                {
                                    frame.intArg = savedRegA;
                                    frame.execute(11);
                                    pc = next;
                                    continue;
                                }
                            case -9:
                                pc = 42;
                                continue;
                            case -8:
                                {
                                    frame.execute(7);
                                    // The frame's object must be an ECPublicKey, or the cast
                                    // throws ClassCastException.
                                    return (ECPublicKey) frame.objectValue;
                                }
                            case -7:
                                {
                                    // Three values are read after opcode 2, in this order: the
                                    // KeyBackend, the byte array, then the ECParameterSpec. The
                                    // count and the order must match how the script stored them.
                                    frame.intArg = 3;
                                    frame.execute(2);
                                    frame.execute(3);
                                    KeyBackend backend = (KeyBackend) frame.objectValue;
                                    frame.execute(3);
                                    byte[] keyBytes = (byte[]) frame.objectValue;
                                    frame.execute(3);
                                    // The decoded key is stored back into the frame through
                                    // objectArg and opcode 4.
                                    frame.objectArg = backend.decodePublicKey(keyBytes, (ECParameterSpec) frame.objectValue);
                                    frame.execute(4);
                                    pc = next;
                                    continue;
                                }
                            case -6:
                                pc = 31;
                                continue;
                            case -5:
                                break toEight;
                            case -4:
                                break;
                            case -3:
                                {
                                    frame.execute(31);
                                    if (frame.intValue == 0) {
                                        pc = 5;
                                        continue;
                                    }
                                    pc = next;
                                    continue;
                                }
                            case -2:
                                {
                                    frame.intArg = 1;
                                    frame.execute(2);
                                    frame.execute(3);
                                    frame.objectArg = ((KeyStoreManager) frame.objectValue).getKeyBackend();
                                    frame.execute(4);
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
                        // Reached when the switch is left by a plain break: from code -4, and from
                        // code -29 when opcode 24 leaves a nonzero value. Both resume at opcode
                        // 19.
                        pc = 19;
                        continue;
                    }
                    // Reached only through break toEight: from code -5, and from code -29 when
                    // opcode 24 leaves zero. Both resume at opcode 8.
                    pc = 8;
                } catch (Throwable e) {
                    // Only a throwable raised while pc is 54 to 59 is caught. It is passed to the
                    // frame through objectArg and opcode 29, and execution resumes at opcode 52.
                    // Anything else propagates to rethrow$.
                    if (next < 55 || next > 60) {
                        throw e;
                    }
                    pc = 52;
                    frame.objectArg = e;
                    frame.execute(29);
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Returns the byte[] the frame holds at code -5. The data work is done by executeWithData
     * under code -2.
     */
    public final byte[] processData(String name, byte[] data, byte[] key) {
        try {
            Interpreter frame = new Interpreter(this, name, data, key);
            byte scriptSeed = (byte) CODE_TABLE[71];
            Object[] scriptOut = new Object[1];
            decodeString((short) 1239, scriptSeed, (short) (scriptSeed | 0x1922), scriptOut);
            String script = (String) scriptOut[0];
            byte argSeed = (byte) CODE_TABLE[10];
            Object[] argOut = new Object[1];
            decodeString((short) 1380, argSeed, (short) (argSeed | 0x16b2), argOut);
            String scriptArg = (String) argOut[0];
            short typeIndex;
            byte typeSeed;
            short typeKey;
            Object[] tokens;
            // Splits the decoded script into its opcode tokens by reflection.
            try {
                Object[] callArgs = {scriptArg};
                typeIndex = (short) 1365;
                typeSeed = (byte) 62;
                typeKey = (short) 2199;
                Object[] typeOut = new Object[1];
                decodeString(typeIndex, typeSeed, typeKey, typeOut);
                Class<?> ownerClass = Class.forName((String) typeOut[0]);
                byte nameSeed = (byte) CODE_TABLE[8];
                Object[] nameOut = new Object[1];
                decodeString((short) 1376, nameSeed, (short) 6802, nameOut);
                String methodName = (String) nameOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramOut = new Object[1];
                decodeString(typeIndex, typeSeed, typeKey, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                tokens = (Object[]) ownerClass.getMethod(methodName, paramTypes).invoke(script, callArgs);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int[] opcodes = new int[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                Object token = tokens[i];
                short valueIndex;
                Object boxed;
                try {
                    Object[] convertArgs = {token};
                    valueIndex = (short) 1364;
                    short valueKey = (short) (CODE_SEED | 0x1a10);
                    Object[] valueOut = new Object[1];
                    decodeString(valueIndex, typeSeed, valueKey, valueOut);
                    Class<?> valueClass = Class.forName((String) valueOut[0]);
                    short convertIndex = (short) 1374;
                    Object[] convertNameOut = new Object[1];
                    decodeString(convertIndex, (byte) (convertIndex & 0xeb), (short) 1801, convertNameOut);
                    String convertName = (String) convertNameOut[0];
                    Class[] convertTypes = new Class[1];
                    Object[] convertTypeOut = new Object[1];
                    decodeString(typeIndex, typeSeed, typeKey, convertTypeOut);
                    convertTypes[0] = Class.forName((String) convertTypeOut[0]);
                    boxed = valueClass.getMethod(convertName, convertTypes).invoke(null, convertArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int opcode;
                try {
                    short valueKey = (short) (CODE_SEED | 0x1a10);
                    Object[] valueOut = new Object[1];
                    decodeString(valueIndex, typeSeed, valueKey, valueOut);
                    Class<?> valueClass = Class.forName((String) valueOut[0]);
                    Object[] unboxNameOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, unboxNameOut);
                    opcode = (Integer) valueClass.getMethod((String) unboxNameOut[0], null).invoke(boxed, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                opcodes[i] = opcode;
            }
            // Runs the opcodes on the interpreter frame; pc is the opcode index.
            int pc = 0;
            while (true) {
                int next = pc + 1;
                try {
                    int result = frame.execute(opcodes[pc]);
                    // The pc is set to 21 before the switch so that code -8 with a zero result,
                    // which continues without assigning pc, resumes at opcode 21. Every other case
                    // either assigns pc itself or has it overwritten by pc = next below.
                    pc = 21;
                    switch (result) {
                        case -17:
                            pc = 40;
                            continue;
                        case -16:
                            {
                                frame.execute(24);
                                // Only the value 17 leads to opcode 10; any other value leads to
                                // opcode 23.
                                if (frame.intValue != 17) {
                                    pc = 23;
                                    continue;
                                }
                                pc = 10;
                                continue;
                            }
                        case -15:
                            pc = 1;
                            continue;
                        case -14:
                            pc = 39;
                            continue;
                        case -13:
                            {
                                frame.execute(21);
                                if (frame.intValue == 0) {
                                    pc = 38;
                                    continue;
                                }
                                break;
                            }
                        case -12:
                            {
                                frame.intArg = 1;
                                frame.execute(2);
                                frame.execute(3);
                                // The int returned by super$hashCode is pushed into the frame with
                                // opcode 11.
                                frame.intArg = ((KeyStoreManager) frame.objectValue).super$hashCode();
                                frame.execute(11);
                                break;
                            }
                        case -11:
                            {
                                frame.execute(7);
                                // Throws the throwable the frame holds after opcode 7. It is
                                // caught below only when pc is 23 to 27.
                                throw (Throwable) frame.objectValue;
                            }
                        case -10:
                            pc = 41;
                            continue;
                        case -9:
                            pc = 43;
                            continue;
                        case -8:
                            {
                                frame.execute(21);
                                // Zero continues at opcode 21, set before the switch; a nonzero
                                // value moves to pc + 1.
                                if (frame.intValue == 0) {
                                    continue;
                                }
                                break;
                            }
                        case -7:
                            {
                                frame.intArg = 1;
                                frame.execute(2);
                                frame.execute(16);
                                savedRegB = frame.intValue;
                                break;
                            }
                        case -6:
                            {
                                frame.intArg = savedRegA;
                                frame.execute(11);
                                break;
                            }
                        case -5:
                            {
                                frame.execute(7);
                                // The frame's object must be a byte[], or the cast throws
                                // ClassCastException.
                                return (byte[]) frame.objectValue;
                            }
                        case -4:
                            pc = 28;
                            continue;
                        case -3:
                            pc = 12;
                            continue;
                        case -2:
                            {
                                // Five values are read after opcode 2: the manager, a String, two
                                // byte arrays, then an int from opcode 16. They are passed in that
                                // order to executeWithData.
                                frame.intArg = 5;
                                frame.execute(2);
                                frame.execute(3);
                                KeyStoreManager manager = (KeyStoreManager) frame.objectValue;
                                frame.execute(3);
                                String alias = (String) frame.objectValue;
                                frame.execute(3);
                                byte[] input = (byte[]) frame.objectValue;
                                frame.execute(3);
                                byte[] secret = (byte[]) frame.objectValue;
                                frame.execute(16);
                                // The result of executeWithData is stored back into the frame
                                // through objectArg and opcode 4.
                                frame.objectArg = manager.executeWithData(alias, input, secret, frame.intValue);
                                frame.execute(4);
                                break;
                            }
                        case -1:
                            pc = 7;
                            continue;
                        default:
                            break;
                    }
                    pc = next;
                } catch (Throwable e) {
                    // Only a throwable raised while pc is 23 to 27 is caught. It is passed to the
                    // frame through objectArg and opcode 29, and execution resumes at opcode 22.
                    // Anything else propagates to rethrow$.
                    if (next < 24 || next > 28) {
                        throw e;
                    }
                    pc = 22;
                    frame.objectArg = e;
                    frame.execute(29);
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
