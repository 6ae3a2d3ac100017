package com.quariria.security.keystore;

import android.content.Context;
import com.quariria.security.SecurityCallback;
import com.quariria.security.core.config.KeyStoreConfig;
import com.quariria.security.core.ta.key.KeyBackend;

import java.lang.ref.WeakReference;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

/**
 * keystore manager.
 */

public final class KeyStoreManager {

    public static final byte[] SEED_TABLE = null;
    public static final int SEED;
    static int primaryCounter;
    static int secondaryCounter;
    private static byte[] bytecode;
    KeyStoreConfig session;
    private SecurityCallback callback;
    /**
     * Held weakly, so this manager alone does not keep the Context from being collected.
     */
    private WeakReference<Context> contextRef;

    /**
     * Checks signature over data with publicKey by running a fixed opcode sequence. Returns true
     * only if the final flag is non-zero, and any failure outside the handled step range is passed
     * to rethrow.
     */
    public final boolean verifySignature(PublicKey publicKey, byte[] signature, byte[] data) {
        try {
            Interpreter interpreter = new Interpreter(this, publicKey, signature, data);
            short programKey = (short) (SEED | 0x401);
            byte programSeed = (byte) SEED_TABLE[71];
            Object[] programOut = new Object[1];
            decodeString(programKey, programSeed, (short) 2728, programOut);
            String encodedProgram = (String) programOut[0];
            byte argumentSeed = (byte) SEED_TABLE[10];
            Object[] argumentOut = new Object[1];
            decodeString((short) 1380, argumentSeed, (short) (argumentSeed | 0x16b2), argumentOut);
            String callArgument = (String) argumentOut[0];
            short argTypeKey = (short) 1365;
            byte argTypeSeed = (byte) 62;
            short argTypeSalt = (short) 2199;
            Object[] parts;
            try {
                Object[] callArgs = {callArgument};
                Object[] classOut = new Object[1];
                decodeString(argTypeKey, argTypeSeed, argTypeSalt, classOut);
                Class<?> targetClass = Class.forName((String) classOut[0]);
                byte methodSeed = (byte) SEED_TABLE[8];
                Object[] methodOut = new Object[1];
                decodeString((short) 1376, methodSeed, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class<?>[] paramTypes = new Class<?>[1];
                Object[] paramOut = new Object[1];
                // Uses the same key, seed and salt as the class lookup above, so the method's
                // single parameter type is that same class.
                decodeString(argTypeKey, argTypeSeed, argTypeSalt, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                // The method is called on encodedProgram, a String, so the resolved class must be
                // one String belongs to, or invoke throws IllegalArgumentException.
                parts = (Object[]) targetClass.getMethod(methodName, paramTypes).invoke(encodedProgram, callArgs);
            } catch (Throwable e) {
                // Throws the cause instead of the wrapper when there is one, so the caller sees
                // the exception thrown by the invoked method. A Throwable without a cause is
                // rethrown as is.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // One opcode per returned part. An empty result leaves opcodes empty, so the first
            // step throws ArrayIndexOutOfBoundsException.
            int[] opcodes = new int[parts.length];
            short converterKey = (short) 1364;
            for (int index = 0; index < parts.length; index++) {
                Object part = parts[index];
                Object converted;
                try {
                    Object[] callArgs = {part};
                    short converterSalt = (short) (SEED | 0x1a10);
                    Object[] classOut = new Object[1];
                    decodeString(converterKey, argTypeSeed, converterSalt, classOut);
                    Class<?> converterClass = Class.forName((String) classOut[0]);
                    short methodKey = (short) 1374;
                    Object[] methodOut = new Object[1];
                    decodeString(methodKey, (byte) (methodKey & 0xeb), (short) 1801, methodOut);
                    String methodName = (String) methodOut[0];
                    Class<?>[] paramTypes = new Class<?>[1];
                    Object[] paramOut = new Object[1];
                    decodeString(argTypeKey, argTypeSeed, argTypeSalt, paramOut);
                    paramTypes[0] = Class.forName((String) paramOut[0]);
                    // Called with a null receiver, so the resolved method has to be static.
                    converted = converterClass.getMethod(methodName, paramTypes).invoke(null, callArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int opcode;
                try {
                    short converterSalt = (short) (SEED | 0x1a10);
                    Object[] classOut = new Object[1];
                    decodeString(converterKey, argTypeSeed, converterSalt, classOut);
                    Class<?> converterClass = Class.forName((String) classOut[0]);
                    Object[] methodOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, methodOut);
                    // Null parameter types select a no-argument method. Its result is unboxed, so
                    // a null return throws NullPointerException.
                    opcode = (Integer) converterClass.getMethod((String) methodOut[0], (Class<?>[]) null).invoke(converted, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                opcodes[index] = opcode;
            }
            // Runs the method body as a sequence of interpreted opcodes.
            int pc = 0;
            while (true) {
                // next is taken before the step runs, so the catch handler below can tell from it
                // where the failure happened.
                int next = pc + 1;
                try {
                    switch (interpreter.execute(opcodes[pc])) {
                        case -25:
                            pc = 50;
                            continue;
                        case -24: {
                            interpreter.execute(24);
                            int flag = interpreter.flag;
                            // Only a flag of 97 jumps to step 8, and every other value leaves the
                            // switch and continues at step 6.
                            if (flag != 5 && flag == 97) {
                                pc = 8;
                                continue;
                            }
                            break;
                        }
                        case -23:
                            pc = 45;
                            continue;
                        case -22: {
                            interpreter.execute(24);
                            if (interpreter.flag == 0) {
                                pc = 1;
                            } else {
                                pc = 29;
                            }
                            continue;
                        }
                        case -21:
                            pc = 16;
                            continue;
                        case -20:
                            pc = 44;
                            continue;
                        case -19: {
                            interpreter.execute(21);
                            if (interpreter.flag == 0) {
                                pc = 43;
                                continue;
                            }
                            pc = next;
                            continue;
                        }
                        case -18:
                            pc = 51;
                            continue;
                        case -17:
                            pc = 53;
                            continue;
                        case -16: {
                            interpreter.execute(31);
                            if (interpreter.flag == 0) {
                                pc = 35;
                                continue;
                            }
                            pc = next;
                            continue;
                        }
                        case -15: {
                            interpreter.execute(7);
                            // If execute(7) leaves something that is not a Throwable in
                            // objectOperand, this cast throws ClassCastException instead.
                            throw (Throwable) interpreter.objectOperand;
                        }
                        case -14:
                            pc = 46;
                            continue;
                        case -13:
                            pc = 48;
                            continue;
                        case -12: {
                            interpreter.execute(21);
                            if (interpreter.flag == 0) {
                                pc = 27;
                                continue;
                            }
                            pc = next;
                            continue;
                        }
                        case -11: {
                            interpreter.intRegister = 1;
                            interpreter.execute(2);
                            interpreter.execute(16);
                            // secondaryCounter is static, so this value is seen by every instance
                            // and by both methods.
                            secondaryCounter = interpreter.flag;
                            pc = next;
                            continue;
                        }
                        case -10: {
                            interpreter.intRegister = primaryCounter;
                            interpreter.execute(11);
                            pc = next;
                            continue;
                        }
                        case -9:
                            pc = 18;
                            continue;
                        case -8: {
                            interpreter.execute(63);
                            // The only normal exit: any non-zero flag left by execute(63) counts
                            // as a valid signature.
                            return interpreter.flag != 0;
                        }
                        // The four objectOperand reads must stay in this order: backend, key,
                        // first byte array, then second byte array. The boolean result is stored
                        // as 1 or 0 through execute(11).
                        case -7: {
                            interpreter.intRegister = 4;
                            interpreter.execute(2);
                            interpreter.execute(3);
                            KeyBackend backend = (KeyBackend) interpreter.objectOperand;
                            interpreter.execute(3);
                            PublicKey verifyKey = (PublicKey) interpreter.objectOperand;
                            interpreter.execute(3);
                            byte[] firstBytes = (byte[]) interpreter.objectOperand;
                            interpreter.execute(3);
                            interpreter.intRegister = backend.verifyWithPublicKey(verifyKey, firstBytes, (byte[]) interpreter.objectOperand) ? 1 : 0;
                            interpreter.execute(11);
                            pc = next;
                            continue;
                        }
                        case -6:
                            pc = 36;
                            continue;
                        case -5:
                            pc = 8;
                            continue;
                        case -4:
                            // Leaves the switch, so execution continues at step 6 like every other
                            // break here.
                            break;
                        case -3: {
                            interpreter.execute(31);
                            if (interpreter.flag == 0) {
                                pc = 5;
                                continue;
                            }
                            pc = next;
                            continue;
                        }
                        case -2: {
                            interpreter.intRegister = 1;
                            interpreter.execute(2);
                            interpreter.execute(3);
                            interpreter.objectRegister = ((KeyStoreManager) interpreter.objectOperand).getKeyBackend();
                            interpreter.execute(4);
                            pc = next;
                            continue;
                        }
                        case -1:
                            pc = 13;
                            continue;
                        // Non-negative results need no action here and simply move on to the next
                        // step.
                        default:
                            pc = next;
                            continue;
                    }
                    // Reached only by a break out of the switch above, never by a continue.
                    pc = 6;
                } catch (Throwable e) {
                    // Only failures whose next step is 31 to 36 (current step 30 to 35) are
                    // handled here; anything else, including an out-of-range step index, leaves
                    // the method through the outer catch.
                    if (next < 31 || next > 36) {
                        throw e;
                    }
                    // Resumes at step 28 with the caught Throwable in objectRegister, which
                    // execute(29) takes up.
                    pc = 28;
                    interpreter.objectRegister = e;
                    interpreter.execute(29);
                }
            }
        } catch (Throwable error) {
            // The outer catch covers everything above, including exceptions passed up from the
            // step loop. Throwing rethrow's result lets the method end without a return value.
            throw rethrow(error);
        }
    }

    /**
     * Produces the encoded form of publicKey by running a fixed opcode sequence, with the result
     * taken from the interpreter's object operand.
     */
    public final byte[] encodePublicKey(ECPublicKey publicKey) {
        try {
            Interpreter interpreter = new Interpreter(this, publicKey);
            byte programSeed = (byte) SEED_TABLE[71];
            Object[] programOut = new Object[1];
            decodeString((short) 1167, programSeed, (short) (programSeed | 0xc68), programOut);
            String encodedProgram = (String) programOut[0];
            byte argumentSeed = (byte) SEED_TABLE[10];
            Object[] argumentOut = new Object[1];
            decodeString((short) 1380, argumentSeed, (short) (argumentSeed | 0x16b2), argumentOut);
            String callArgument = (String) argumentOut[0];
            short argTypeKey = (short) 1365;
            byte argTypeSeed = (byte) 62;
            short argTypeSalt = (short) 2199;
            Object[] parts;
            try {
                Object[] callArgs = {callArgument};
                Object[] classOut = new Object[1];
                decodeString(argTypeKey, argTypeSeed, argTypeSalt, classOut);
                Class<?> targetClass = Class.forName((String) classOut[0]);
                byte methodSeed = (byte) SEED_TABLE[8];
                Object[] methodOut = new Object[1];
                decodeString((short) 1376, methodSeed, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class<?>[] paramTypes = new Class<?>[1];
                Object[] paramOut = new Object[1];
                decodeString(argTypeKey, argTypeSeed, argTypeSalt, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                parts = (Object[]) targetClass.getMethod(methodName, paramTypes).invoke(encodedProgram, callArgs);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int[] opcodes = new int[parts.length];
            short converterKey = (short) 1364;
            for (int index = 0; index < parts.length; index++) {
                Object part = parts[index];
                Object converted;
                try {
                    Object[] callArgs = {part};
                    short converterSalt = (short) (SEED | 0x1a10);
                    Object[] classOut = new Object[1];
                    decodeString(converterKey, argTypeSeed, converterSalt, classOut);
                    Class<?> converterClass = Class.forName((String) classOut[0]);
                    short methodKey = (short) 1374;
                    Object[] methodOut = new Object[1];
                    decodeString(methodKey, (byte) (methodKey & 0xeb), (short) 1801, methodOut);
                    String methodName = (String) methodOut[0];
                    Class<?>[] paramTypes = new Class<?>[1];
                    Object[] paramOut = new Object[1];
                    decodeString(argTypeKey, argTypeSeed, argTypeSalt, paramOut);
                    paramTypes[0] = Class.forName((String) paramOut[0]);
                    converted = converterClass.getMethod(methodName, paramTypes).invoke(null, callArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int opcode;
                try {
                    short converterSalt = (short) (SEED | 0x1a10);
                    Object[] classOut = new Object[1];
                    decodeString(converterKey, argTypeSeed, converterSalt, classOut);
                    Class<?> converterClass = Class.forName((String) classOut[0]);
                    Object[] methodOut = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, methodOut);
                    opcode = (Integer) converterClass.getMethod((String) methodOut[0], (Class<?>[]) null).invoke(converted, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                opcodes[index] = opcode;
            }
            // Runs the method body as a sequence of interpreted opcodes.
            int pc = 0;
            while (true) {
                int next = pc + 1;
                try {
                    // Leaving the switch normally continues at step 6, while break jumpBlock skips
                    // that and continues at step 8.
                    jumpBlock: {
                        switch (interpreter.execute(opcodes[pc])) {
                            case -28:
                                pc = 59;
                                continue;
                            case -27: {
                                interpreter.execute(24);
                                if (interpreter.flag == 1) {
                                    pc = 1;
                                } else {
                                    pc = 28;
                                }
                                continue;
                            }
                            case -26:
                                pc = 54;
                                continue;
                            case -25: {
                                interpreter.execute(24);
                                // A flag of 1 goes on at step 6, and any other value goes on at
                                // step 8.
                                if (interpreter.flag != 1) {
                                    break jumpBlock;
                                }
                                break;
                            }
                            case -24:
                                pc = 16;
                                continue;
                            case -23:
                                pc = 49;
                                continue;
                            case -22: {
                                interpreter.execute(18);
                                if (interpreter.flag == 0) {
                                    pc = 47;
                                    continue;
                                }
                                pc = next;
                                continue;
                            }
                            case -21: {
                                interpreter.intRegister = 1;
                                interpreter.execute(2);
                                interpreter.execute(16);
                                // primaryCounter is static, so verifySignature also reads this
                                // value at its case -10.
                                primaryCounter = interpreter.flag;
                                pc = next;
                                continue;
                            }
                            case -20: {
                                interpreter.intRegister = secondaryCounter;
                                interpreter.execute(11);
                                pc = next;
                                continue;
                            }
                            case -19:
                                // Same as a flag other than 1 in case -25: continues at step 8.
                                break jumpBlock;
                            case -18:
                                // Leaves the switch, so execution continues at step 6.
                                break;
                            case -17: {
                                interpreter.execute(31);
                                if (interpreter.flag == 0) {
                                    pc = 35;
                                    continue;
                                }
                                pc = next;
                                continue;
                            }
                            case -16: {
                                interpreter.intRegister = 1;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                // Puts the value of superHashCode on the interpreter through
                                // intRegister and execute(11).
                                interpreter.intRegister = ((KeyStoreManager) interpreter.objectOperand).superHashCode();
                                interpreter.execute(11);
                                pc = next;
                                continue;
                            }
                            case -15: {
                                interpreter.execute(7);
                                // If execute(7) leaves something that is not a Throwable in
                                // objectOperand, this cast throws ClassCastException instead.
                                throw (Throwable) interpreter.objectOperand;
                            }
                            case -14:
                                pc = 60;
                                continue;
                            case -13:
                                pc = 62;
                                continue;
                            case -12: {
                                interpreter.execute(21);
                                if (interpreter.flag == 0) {
                                    pc = 26;
                                    continue;
                                }
                                pc = next;
                                continue;
                            }
                            case -11: {
                                interpreter.intRegister = 1;
                                interpreter.execute(2);
                                interpreter.execute(16);
                                secondaryCounter = interpreter.flag;
                                pc = next;
                                continue;
                            }
                            case -10: {
                                interpreter.intRegister = primaryCounter;
                                interpreter.execute(11);
                                pc = next;
                                continue;
                            }
                            case -9:
                                pc = 18;
                                continue;
                            case -8:
                                pc = 36;
                                continue;
                            // Reads the backend first and the ECPublicKey second. The encoded
                            // bytes go out through objectRegister and execute(4).
                            case -7: {
                                interpreter.intRegister = 2;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                KeyBackend backend = (KeyBackend) interpreter.objectOperand;
                                interpreter.execute(3);
                                interpreter.objectRegister = backend.encodePublicKey((ECPublicKey) interpreter.objectOperand);
                                interpreter.execute(4);
                                pc = next;
                                continue;
                            }
                            case -6: {
                                interpreter.execute(7);
                                // The only normal exit: returns whatever objectOperand holds after
                                // execute(7), so a null there is returned as null.
                                return (byte[]) interpreter.objectOperand;
                            }
                            case -5:
                                pc = 55;
                                continue;
                            case -4:
                                pc = 57;
                                continue;
                            case -3: {
                                interpreter.execute(31);
                                if (interpreter.flag == 0) {
                                    pc = 5;
                                    continue;
                                }
                                pc = next;
                                continue;
                            }
                            case -2: {
                                interpreter.intRegister = 1;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                interpreter.objectRegister = ((KeyStoreManager) interpreter.objectOperand).getKeyBackend();
                                interpreter.execute(4);
                                pc = next;
                                continue;
                            }
                            case -1:
                                pc = 13;
                                continue;
                            // Non-negative results need no action here and simply move on to the
                            // next step.
                            default:
                                pc = next;
                                continue;
                        }
                        pc = 6;
                        continue;
                    }
                    pc = 8;
                } catch (Throwable e) {
                    // Failures are routed by where they happened: next 30 to 36 resumes at step
                    // 27, next 50 to 54 at step 48, and any other position propagates to the outer
                    // catch.
                    if (next >= 30 && next <= 36) {
                        pc = 27;
                    } else {
                        if (next < 50 || next > 54) {
                            throw e;
                        }
                        pc = 48;
                    }
                    // The caught Throwable is put in objectRegister before execute(29), so the
                    // handler step sees the exception that interrupted the sequence.
                    interpreter.objectRegister = e;
                    interpreter.execute(29);
                }
            }
        } catch (Throwable error) {
            // The outer catch covers everything above, including exceptions passed up from the
            // step loop. Throwing rethrow's result lets the method end without a return value.
            throw rethrow(error);
        }
    }
}
