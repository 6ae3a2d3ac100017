package com.quariria.security.keystore;

import android.content.Context;

import com.quariria.security.SecurityCallback;
import com.quariria.security.core.config.KeyStoreConfig;
import com.quariria.security.core.exception.TaException;
import com.quariria.security.core.exception.TaUnavailableException;
import com.quariria.security.core.ta.key.KeyBackend;

import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.util.TimerTask;

/**
 * Each public method builds a fresh Interpreter and its own opcode array from decrypted text. It
 * then dispatches the negative results that need Java types, fields or reflection.
 */
public final class KeyStoreManager {

    public static final byte[] stringTable = null;
    public static final int codeSeed;
    KeyStoreConfig session;
    private WeakReference<Context> contextRef;
    private SecurityCallback callback;
    private KeyStore keyStore = null;
    /**
     * savedRegA and savedRegB are static, so a value written by one call is read by later calls on
     * any instance or thread. processRequest writes savedRegB and reads savedRegA, and isTrusted
     * writes and reads both. Until the first write, either one still holds the default 0.
     */
    static int savedRegA;
    private static byte[] scratchBytes;
    static int savedRegB;

    /**
     * This decodes a program of integer opcodes and runs it against this manager and the given
     * config. It returns only when the program reaches case -9.
     */
    public final void processRequest(KeyStoreConfig config) {
        try {
            Interpreter interpreter = new Interpreter(this, config);
            byte codeKey = (byte) stringTable[71];
            Object[] objectArray = new Object[1];
            decryptString((short) 1228, codeKey, (short) (codeKey | 0x14d6), objectArray);
            String codeText = (String) objectArray[0];
            byte argumentKey = (byte) stringTable[10];
            Object[] objectArray2 = new Object[1];
            decryptString((short) 1380, argumentKey, (short) (argumentKey | 0x16b2), objectArray2);
            String codeArgument = (String) objectArray2[0];
            short paramTypeId;
            byte paramTypeKey;
            short paramTypeSeed;
            Object[] parts;
            // Turn the encoded program text into its parts by reflection
            try {
                Object[] partsArgs = {codeArgument};
                // These three values are assigned here and used again after this block, in the
                // per-part lookups and in cases -14 and -11. They must stay assigned before the
                // first use outside the try.
                paramTypeId = (short) 1365;
                paramTypeKey = (byte) 62;
                paramTypeSeed = (short) 2199;
                Object[] objectArray3 = new Object[1];
                decryptString(paramTypeId, paramTypeKey, paramTypeSeed, objectArray3);
                Class<?> textClass = Class.forName((String) objectArray3[0]);
                byte methodKey = (byte) stringTable[8];
                Object[] objectArray4 = new Object[1];
                decryptString((short) 1376, methodKey, (short) 6802, objectArray4);
                String partsMethod = (String) objectArray4[0];
                Class[] paramTypes = new Class[1];
                Object[] objectArray5 = new Object[1];
                decryptString(paramTypeId, paramTypeKey, paramTypeSeed, objectArray5);
                paramTypes[0] = Class.forName((String) objectArray5[0]);
                parts = (Object[]) textClass.getMethod(partsMethod, paramTypes).invoke(codeText, partsArgs);
            } catch (Throwable e) {
                // Reflective invoke wraps an exception from the target method, so rethrowing the
                // cause surfaces the original exception. A throwable without a cause is rethrown
                // unchanged.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Convert every part into an opcode
            int[] codes = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                Object part = parts[i];
                short valueTypeId;
                Object value;
                try {
                    Object[] parseArgs = {part};
                    valueTypeId = (short) 1364;
                    // Every name is decrypted and every class is looked up again for each part;
                    // nothing is kept between iterations.
                    short valueTypeSeed = (short) (codeSeed | 0x1a10);
                    Object[] objectArray6 = new Object[1];
                    decryptString(valueTypeId, paramTypeKey, valueTypeSeed, objectArray6);
                    Class<?> valueClass = Class.forName((String) objectArray6[0]);
                    short parseMethodId = (short) 1374;
                    Object[] objectArray7 = new Object[1];
                    decryptString(parseMethodId, (byte) (parseMethodId & 0xeb), (short) 1801, objectArray7);
                    String parseMethod = (String) objectArray7[0];
                    Class[] paramTypes = new Class[1];
                    Object[] objectArray8 = new Object[1];
                    decryptString(paramTypeId, paramTypeKey, paramTypeSeed, objectArray8);
                    paramTypes[0] = Class.forName((String) objectArray8[0]);
                    value = valueClass.getMethod(parseMethod, paramTypes).invoke(null, parseArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int intValue;
                try {
                    short valueTypeSeed = (short) (codeSeed | 0x1a10);
                    Object[] objectArray9 = new Object[1];
                    decryptString(valueTypeId, paramTypeKey, valueTypeSeed, objectArray9);
                    Class<?> valueClass = Class.forName((String) objectArray9[0]);
                    Object[] objectArray10 = new Object[1];
                    decryptString((short) 1373, (byte) 61, (short) 1795, objectArray10);
                    // The named method is looked up with no parameters and its result is unboxed
                    // as Integer. Any other return type fails here with ClassCastException.
                    intValue = (Integer) valueClass.getMethod((String) objectArray10[0], (Class[]) null).invoke(value, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                codes[i] = intValue;
            }
            // Run the opcodes on the interpreter; negative results are handled here
            int pc = 0;
            // This loop ends only when case -9 returns or an exception is thrown. A jump sets pc
            // and continues, which skips pc = next. A break out of the step block falls through to
            // pc = next.
            while (true) {
                int next = pc + 1;
                step: {
                    Object entry;
                    Object result;
                    // Zero and positive results reach default and simply advance to the next step.
                    // Only the negative results listed here need work on the Java side.
                    switch (interpreter.execute(codes[pc])) {
                        case -24:
                            pc = 1;
                            continue;
                        case -23:
                            pc = 45;
                            continue;
                        case -22:
                            {
                                interpreter.execute(21);
                                if (interpreter.flag == 0) {
                                    pc = 44;
                                    continue;
                                }
                                break step;
                            }
                        case -21:
                            pc = 23;
                            continue;
                        case -20:
                            pc = 35;
                            continue;
                        case -19:
                            {
                                interpreter.execute(21);
                                if (interpreter.flag == 0) {
                                    pc = 34;
                                    continue;
                                }
                                break step;
                            }
                        case -18:
                            {
                                // The count put in intOperand before execute(2) matches the number
                                // of values read right after it. Objects are read by execute(3),
                                // an int flag by execute(16) and a long by execute(34).
                                interpreter.intOperand = 1;
                                interpreter.execute(2);
                                interpreter.execute(16);
                                // This is stored in the static savedRegB, which isTrusted reads in
                                // case -19.
                                savedRegB = interpreter.flag;
                                break step;
                            }
                        case -17:
                            {
                                // savedRegA is written only by isTrusted, in case -20. If that has
                                // not run yet in this process, the value is 0.
                                interpreter.intOperand = savedRegA;
                                interpreter.execute(11);
                                break step;
                            }
                        case -16:
                            pc = 36;
                            continue;
                        case -15:
                            pc = 25;
                            continue;
                        case -14:
                            {
                                interpreter.intOperand = 3;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                Object receiver = interpreter.objectResult;
                                interpreter.execute(3);
                                Object argument = interpreter.objectResult;
                                // This supplies the long for the second reflective parameter and
                                // matches the long.class type declared below.
                                interpreter.execute(34);
                                long longArgument = interpreter.longResult;
                                try {
                                    Object[] callArgs = new Object[2];
                                    // The argument order must follow paramTypes, with the object
                                    // at index 0 and the long at index 1.
                                    callArgs[1] = longArgument;
                                    callArgs[0] = argument;
                                    Object[] objectArray11 = new Object[1];
                                    decryptString((short) 1366, paramTypeKey, (short) 7240, objectArray11);
                                    Class<?> receiverClass = Class.forName((String) objectArray11[0]);
                                    byte methodKey = (byte) stringTable[8];
                                    Object[] objectArray12 = new Object[1];
                                    decryptString((short) 1373, methodKey, (short) 1229, objectArray12);
                                    String methodName = (String) objectArray12[0];
                                    Class[] paramTypes = new Class[2];
                                    Object[] objectArray13 = new Object[1];
                                    decryptString((short) 1362, paramTypeKey, (short) 6552, objectArray13);
                                    paramTypes[0] = Class.forName((String) objectArray13[0]);
                                    paramTypes[1] = long.class;
                                    receiverClass.getMethod(methodName, paramTypes).invoke(receiver, callArgs);
                                    break step;
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                            }
                        case -13:
                            {
                                // The fixed value 3000 reaches operation 33 through longValue.
                                interpreter.longValue = 3000L;
                                interpreter.execute(33);
                                break step;
                            }
                        case -12:
                            {
                                interpreter.intOperand = 1;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                KeyStoreManager manager = (KeyStoreManager) interpreter.objectResult;
                                // The task captures the manager read from the interpreter, which
                                // need not be this instance. The task is not scheduled here; it is
                                // only stored as the entry below.
                                result = new TimerTask() {
                                    @Override
                                    public final void run() {
                                        KeyStoreManager target = manager;
                                        // contextRef is weak, so get() returns null once the
                                        // Context has been collected, and importWrappedKey then
                                        // receives that null.
                                        target.importWrappedKey((Context) target.contextRef.get());
                                    }
                                };
                                break;
                            }
                        case -11:
                            {
                                short typeId = (short) 1366;
                                short typeSeed = (short) 7240;
                                try {
                                    Object[] objectArray14 = new Object[1];
                                    decryptString(typeId, paramTypeKey, typeSeed, objectArray14);
                                    // The object is built with the no-argument constructor of the
                                    // class named by the same id and seed as the receiver class in
                                    // case -14.
                                    result = Class.forName((String) objectArray14[0]).getDeclaredConstructor((Class[]) null).newInstance((Object[]) null);
                                    break;
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                            }
                        case -10:
                            {
                                interpreter.intOperand = 1;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                ((KeyStoreManager) interpreter.objectResult).refresh();
                                break step;
                            }
                        case -9:
                            return;
                        case -8:
                            {
                                interpreter.intOperand = 2;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                KeyStoreConfig target = (KeyStoreConfig) interpreter.objectResult;
                                interpreter.execute(3);
                                // The second value read must be a TaException. Any other type
                                // fails with ClassCastException before onError runs.
                                target.onError((TaException) interpreter.objectResult);
                                break step;
                            }
                        case -7:
                            {
                                // The exception is only created and handed over as an entry; it is
                                // not thrown here.
                                entry = new TaUnavailableException();
                                interpreter.entryValue = entry;
                                interpreter.execute(4);
                                break step;
                            }
                        case -6:
                            pc = 12;
                            continue;
                        case -5:
                            pc = 8;
                            continue;
                        case -4:
                            {
                                interpreter.execute(31);
                                if (interpreter.flag == 0) {
                                    pc = 7;
                                    continue;
                                }
                                break step;
                            }
                        case -3:
                            {
                                interpreter.intOperand = 1;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                // keyStore is null until it is assigned, so the entry pushed here
                                // may be null.
                                entry = ((KeyStoreManager) interpreter.objectResult).keyStore;
                                interpreter.entryValue = entry;
                                interpreter.execute(4);
                                break step;
                            }
                        case -2:
                            {
                                interpreter.intOperand = 2;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                KeyStoreManager manager = (KeyStoreManager) interpreter.objectResult;
                                interpreter.execute(3);
                                // This replaces the session of the manager read from the
                                // interpreter, which need not be this instance.
                                manager.session = (KeyStoreConfig) interpreter.objectResult;
                                break step;
                            }
                        case -1:
                            pc = 20;
                            continue;
                        default:
                            break step;
                    }
                    // Only cases -12 and -11 get here, because they break out of the switch
                    // instead of the step block. Their result becomes the entry through
                    // execute(4), the same way -3 and -7 do it inline.
                    interpreter.entryValue = result;
                    interpreter.execute(4);
                }
                pc = next;
            }
        } catch (Throwable thrown) {
            // Every throwable leaves through rethrowUnchecked, including causes rethrown from
            // reflective calls. Throwing its result lets the compiler treat this catch as always
            // ending the method.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * This runs a separate program on the alias. It returns only from case -10, where any non-zero
     * flag after operation 63 counts as true, and otherwise exits by exception.
     */
    public final boolean isTrusted(String alias) {
        try {
            Interpreter interpreter = new Interpreter(this, alias);
            byte codeKey = (byte) stringTable[71];
            Object[] objectArray = new Object[1];
            decryptString((short) 1159, codeKey, (short) (codeKey | 0x9ec), objectArray);
            String codeText = (String) objectArray[0];
            byte argumentKey = (byte) stringTable[10];
            Object[] objectArray2 = new Object[1];
            decryptString((short) 1380, argumentKey, (short) (argumentKey | 0x16b2), objectArray2);
            String codeArgument = (String) objectArray2[0];
            short paramTypeId;
            byte paramTypeKey;
            short paramTypeSeed;
            Object[] parts;
            // Turn the encoded program text into its parts by reflection
            try {
                Object[] partsArgs = {codeArgument};
                paramTypeId = (short) 1365;
                paramTypeKey = (byte) 62;
                paramTypeSeed = (short) 2199;
                Object[] objectArray3 = new Object[1];
                decryptString(paramTypeId, paramTypeKey, paramTypeSeed, objectArray3);
                Class<?> textClass = Class.forName((String) objectArray3[0]);
                byte methodKey = (byte) stringTable[8];
                Object[] objectArray4 = new Object[1];
                decryptString((short) 1376, methodKey, (short) 6802, objectArray4);
                String partsMethod = (String) objectArray4[0];
                Class[] paramTypes = new Class[1];
                Object[] objectArray5 = new Object[1];
                decryptString(paramTypeId, paramTypeKey, paramTypeSeed, objectArray5);
                paramTypes[0] = Class.forName((String) objectArray5[0]);
                parts = (Object[]) textClass.getMethod(partsMethod, paramTypes).invoke(codeText, partsArgs);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Convert every part into an opcode
            int[] codes = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                Object part = parts[i];
                short valueTypeId;
                Object value;
                try {
                    Object[] parseArgs = {part};
                    valueTypeId = (short) 1364;
                    short valueTypeSeed = (short) (codeSeed | 0x1a10);
                    Object[] objectArray6 = new Object[1];
                    decryptString(valueTypeId, paramTypeKey, valueTypeSeed, objectArray6);
                    Class<?> valueClass = Class.forName((String) objectArray6[0]);
                    short parseMethodId = (short) 1374;
                    Object[] objectArray7 = new Object[1];
                    decryptString(parseMethodId, (byte) (parseMethodId & 0xeb), (short) 1801, objectArray7);
                    String parseMethod = (String) objectArray7[0];
                    Class[] paramTypes = new Class[1];
                    Object[] objectArray8 = new Object[1];
                    decryptString(paramTypeId, paramTypeKey, paramTypeSeed, objectArray8);
                    paramTypes[0] = Class.forName((String) objectArray8[0]);
                    value = valueClass.getMethod(parseMethod, paramTypes).invoke(null, parseArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int intValue;
                try {
                    short valueTypeSeed = (short) (codeSeed | 0x1a10);
                    Object[] objectArray9 = new Object[1];
                    decryptString(valueTypeId, paramTypeKey, valueTypeSeed, objectArray9);
                    Class<?> valueClass = Class.forName((String) objectArray9[0]);
                    Object[] objectArray10 = new Object[1];
                    decryptString((short) 1373, (byte) 61, (short) 1795, objectArray10);
                    intValue = (Integer) valueClass.getMethod((String) objectArray10[0], (Class[]) null).invoke(value, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                codes[i] = intValue;
            }
            // Run the opcodes; a failure at steps 52..56 is handed to the interpreter's handler at 50
            int pc = 0;
            while (true) {
                int next = pc + 1;
                try {
                    switch (interpreter.execute(codes[pc])) {
                        case -28:
                            pc = 61;
                            continue;
                        case -27:
                            {
                                interpreter.execute(24);
                                if (interpreter.flag != 83) {
                                    pc = 8;
                                    continue;
                                }
                                pc = 6;
                                continue;
                            }
                        case -26:
                            pc = 56;
                            continue;
                        case -25:
                            {
                                interpreter.execute(24);
                                if (interpreter.flag != 20) {
                                    pc = 16;
                                    continue;
                                }
                                pc = 51;
                                continue;
                            }
                        case -24:
                            {
                                interpreter.execute(7);
                                // This throws whatever object operation 7 produced. Within steps
                                // 51..55 the catch below turns it into a jump to 50; otherwise it
                                // leaves the method.
                                throw (Throwable) interpreter.objectResult;
                            }
                        case -23:
                            pc = 57;
                            continue;
                        case -22:
                            pc = 59;
                            continue;
                        case -21:
                            {
                                interpreter.execute(18);
                                if (interpreter.flag == 0) {
                                    pc = 49;
                                    continue;
                                }
                                break;
                            }
                        case -20:
                            {
                                interpreter.intOperand = 1;
                                interpreter.execute(2);
                                interpreter.execute(16);
                                // This writes the static savedRegA that processRequest reads in
                                // case -17.
                                savedRegA = interpreter.flag;
                                break;
                            }
                        case -19:
                            {
                                interpreter.intOperand = savedRegB;
                                interpreter.execute(11);
                                break;
                            }
                        case -18:
                            pc = 1;
                            continue;
                        case -17:
                            pc = 41;
                            continue;
                        case -16:
                            {
                                interpreter.execute(21);
                                if (interpreter.flag == 0) {
                                    pc = 40;
                                    continue;
                                }
                                break;
                            }
                        case -15:
                            pc = 18;
                            continue;
                        case -14:
                            pc = 31;
                            continue;
                        case -13:
                            {
                                interpreter.execute(21);
                                if (interpreter.flag == 0) {
                                    pc = 30;
                                    continue;
                                }
                                break;
                            }
                        case -12:
                            {
                                interpreter.intOperand = 1;
                                interpreter.execute(2);
                                interpreter.execute(16);
                                // This writes the same static savedRegB that processRequest also
                                // writes in its case -18; the last writer wins.
                                savedRegB = interpreter.flag;
                                break;
                            }
                        case -11:
                            {
                                interpreter.intOperand = savedRegA;
                                interpreter.execute(11);
                                break;
                            }
                        case -10:
                            {
                                interpreter.execute(63);
                                return interpreter.flag != 0;
                            }
                        case -9:
                            pc = 32;
                            continue;
                        case -8:
                            pc = 42;
                            continue;
                        case -7:
                            {
                                interpreter.intOperand = 2;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                KeyBackend backend = (KeyBackend) interpreter.objectResult;
                                interpreter.execute(3);
                                // The boolean from hasAlias goes back to the interpreter as 1 or 0
                                // through intOperand and execute(11).
                                interpreter.intOperand = backend.hasAlias((String) interpreter.objectResult) ? 1 : 0;
                                interpreter.execute(11);
                                break;
                            }
                        case -6:
                            pc = 20;
                            continue;
                        case -5:
                            pc = 62;
                            continue;
                        case -4:
                            pc = 64;
                            continue;
                        case -3:
                            {
                                interpreter.execute(31);
                                if (interpreter.flag == 0) {
                                    pc = 5;
                                    continue;
                                }
                                break;
                            }
                        case -2:
                            {
                                interpreter.intOperand = 1;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                // The value from interpretKey becomes the entry as it is, with no
                                // cast or null check.
                                interpreter.entryValue = ((KeyStoreManager) interpreter.objectResult).interpretKey();
                                interpreter.execute(4);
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
                    // Only failures whose next step lies in 52..56 are caught here, which means
                    // failures at steps 51 through 55. For example, a throw at step 53 gives next
                    // 54 and resumes at 50, while a throw at step 56 gives next 57 and leaves the
                    // method.
                    if (next < 52 || next > 56) {
                        throw e;
                    }
                    // Setting pc without touching next means the following pass runs codes[50] and
                    // then computes next as 51.
                    pc = 50;
                    // The caught throwable is stored as the interpreter's entry before
                    // execute(29), so the code at step 50 receives it.
                    interpreter.entryValue = e;
                    interpreter.execute(29);
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }
}
