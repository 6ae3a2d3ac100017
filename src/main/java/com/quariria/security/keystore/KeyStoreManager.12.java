package com.quariria.security.keystore;

import android.content.Context;
import com.quariria.security.SecurityCallback;
import com.quariria.security.core.config.KeyStoreConfig;
import com.quariria.security.core.ta.key.KeyBackend;

import java.lang.ref.WeakReference;

/**
 * Both shown methods follow one pattern: they build an int instruction list through reflective
 * calls on decoded strings, then feed it to a StackMachine until an opcode returns a value or
 * throws.
 */
public final class KeyStoreManager {
    private static byte[] encodedStrings;
    public static final byte[] STRING_KEYS = null;
    public static final int KEY_MASK;
    /**
     * These are static, so a value written by one call is seen by every instance and by later
     * calls of either method.
     */
    static int seedValue;
    static int seedState;
    private SecurityCallback callback;
    private WeakReference<Context> contextRef;
    KeyStoreConfig session;

    /**
     * Ends only by returning the machine's byte[] result (case -10) or by throwing; running past
     * the end of the instruction list raises ArrayIndexOutOfBoundsException.
     */
    public final byte[] transform(byte[] bArr, byte[] bArr2) {
        try {
            StackMachine stackMachine = new StackMachine(this, bArr, bArr2);
            // Decode the instruction list that drives the stack machine.
            byte b = (byte) STRING_KEYS[71];
            Object[] objArr = new Object[1];
            decryptString((short) 1184, b, (short) (b | 5530), objArr);
            String str = (String) objArr[0];
            byte b2 = (byte) STRING_KEYS[10];
            Object[] objArr2 = new Object[1];
            decryptString((short) 1380, b2, (short) (b2 | 5810), objArr2);
            String str2 = (String) objArr2[0];
            short s;
            byte b3;
            short s2;
            Object[] objInvoke;
            // s, b3 and s2 are assigned here and reused after the block; the catch always throws,
            // so they are set whenever later code runs.
            try {
                Object[] args = {str2};
                s = (short) 1365;
                b3 = (byte) 62;
                s2 = (short) 2199;
                Object[] holder = new Object[1];
                decryptString(s, b3, s2, holder);
                Class<?> cls = Class.forName((String) holder[0]);
                byte b4 = (byte) STRING_KEYS[8];
                Object[] holder2 = new Object[1];
                decryptString((short) 1376, b4, (short) 6802, holder2);
                String methodName = (String) holder2[0];
                Class[] paramTypes = new Class[1];
                Object[] holder3 = new Object[1];
                decryptString(s, b3, s2, holder3);
                paramTypes[0] = Class.forName((String) holder3[0]);
                // Instance call on the decoded string str with str2 as its only argument; the
                // result must be an Object[], or the cast fails.
                objInvoke = (Object[]) cls.getMethod(methodName, paramTypes).invoke(str, args);
            } catch (Throwable th) {
                // Reflection wraps a failure of the called method, so its cause is rethrown to
                // surface the original exception; failures with no cause, such as a missing class
                // or method, are rethrown as they are.
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            // Each element becomes one instruction, so the list has as many entries as the
            // reflective result; an empty result fails at the first fetch, index 0, which no
            // handler covers.
            int[] iArr = new int[objInvoke.length];
            for (int i = 0; i < objInvoke.length; i++) {
                Object obj = objInvoke[i];
                short s3;
                Object boxed;
                try {
                    Object[] args = {obj};
                    s3 = (short) 1364;
                    short s4 = (short) (KEY_MASK | 6672);
                    Object[] holder = new Object[1];
                    decryptString(s3, b3, s4, holder);
                    Class<?> cls = Class.forName((String) holder[0]);
                    short s5 = (short) 1374;
                    Object[] holder2 = new Object[1];
                    // The byte is 1374 & 235: 0x55E & 0xEB is 0x4A, so 74.
                    decryptString(s5, (byte) (s5 & 235), (short) 1801, holder2);
                    String methodName = (String) holder2[0];
                    Class[] paramTypes = new Class[1];
                    Object[] holder3 = new Object[1];
                    decryptString(s, b3, s2, holder3);
                    paramTypes[0] = Class.forName((String) holder3[0]);
                    // The null target means a static method is called here.
                    boxed = cls.getMethod(methodName, paramTypes).invoke(null, args);
                } catch (Throwable th2) {
                    Throwable cause2 = th2.getCause();
                    if (cause2 != null) {
                        throw cause2;
                    }
                    throw th2;
                }
                int intValue;
                try {
                    short s4 = (short) (KEY_MASK | 6672);
                    Object[] holder = new Object[1];
                    // s3 and s4 match the first lookup, so the same class is resolved again for
                    // the no-arg accessor that yields the Integer.
                    decryptString(s3, b3, s4, holder);
                    Class<?> cls = Class.forName((String) holder[0]);
                    Object[] holder2 = new Object[1];
                    decryptString((short) 1373, (byte) 61, (short) 1795, holder2);
                    intValue = (Integer) cls.getMethod((String) holder2[0], new Class[0]).invoke(boxed, new Object[0]);
                } catch (Throwable th3) {
                    Throwable cause3 = th3.getCause();
                    if (cause3 != null) {
                        throw cause3;
                    }
                    throw th3;
                }
                iArr[i] = intValue;
            }
            // Run the instructions; negative results select the next instruction index.
            int i2 = 0;
            while (true) {
                int next = i2 + 1;
                try {
                    int iExecute = stackMachine.execute(iArr[i2]);
                    // Set before the switch because case -25 with flag 0 continues without
                    // assigning, so it lands on instruction 18; every path that breaks overwrites
                    // it with next.
                    i2 = 18;
                    switch (iExecute) {
                        case -26:
                            i2 = 53;
                            continue;
                        case -25:
                            stackMachine.execute(24);
                            switch (stackMachine.flag) {
                                case 0:
                                    continue;
                                default:
                                    i2 = 29;
                                    continue;
                            }
                        case -24:
                            i2 = 48;
                            continue;
                        case -23: {
                            stackMachine.execute(24);
                            int flag = stackMachine.flag;
                            // Only flag 95 jumps to 34; any other value, 55 included, goes to 8.
                            if (flag != 55 && flag == 95) {
                                i2 = 34;
                                continue;
                            }
                            i2 = 8;
                            continue;
                        }
                        case -22:
                            i2 = 6;
                            continue;
                        case -21:
                            i2 = 45;
                            continue;
                        case -20:
                            stackMachine.execute(18);
                            if (stackMachine.flag == 0) {
                                i2 = 43;
                                continue;
                            }
                            break;
                        case -19:
                            // The count given to opcode 2 equals the number of opcode 3 reads that
                            // follow, here one.
                            stackMachine.intOperand = 1;
                            stackMachine.execute(2);
                            stackMachine.execute(16);
                            // Stored in a static field, and read back by case -11.
                            seedValue = stackMachine.flag;
                            break;
                        case -18:
                            // Pushes the value stored by case -12, so an earlier -12 run decides
                            // what is pushed here.
                            stackMachine.intOperand = seedState;
                            stackMachine.execute(11);
                            break;
                        case -17:
                            stackMachine.intOperand = 1;
                            stackMachine.execute(2);
                            stackMachine.execute(3);
                            stackMachine.intOperand = ((KeyStoreManager) stackMachine.objectResult).superHashCode();
                            stackMachine.execute(11);
                            break;
                        case -16:
                            stackMachine.execute(7);
                            // Whatever opcode 7 leaves must be a Throwable, or a
                            // ClassCastException is thrown instead.
                            throw ((Throwable) stackMachine.objectResult);
                        case -15:
                            i2 = 54;
                            continue;
                        case -14:
                            i2 = 56;
                            continue;
                        case -13:
                            stackMachine.execute(21);
                            if (stackMachine.flag == 0) {
                                i2 = 27;
                                continue;
                            }
                            break;
                        case -12:
                            stackMachine.intOperand = 1;
                            stackMachine.execute(2);
                            stackMachine.execute(16);
                            seedState = stackMachine.flag;
                            break;
                        case -11:
                            stackMachine.intOperand = seedValue;
                            stackMachine.execute(11);
                            break;
                        case -10:
                            stackMachine.execute(7);
                            return (byte[]) stackMachine.objectResult;
                        case -9:
                            i2 = 1;
                            continue;
                        case -8:
                            i2 = 20;
                            continue;
                        case -7:
                            // Three operands are taken, read in order as backend, data and the
                            // second signData argument; changing the order passes the wrong
                            // values.
                            stackMachine.intOperand = 3;
                            stackMachine.execute(2);
                            stackMachine.execute(3);
                            KeyBackend keyBackend = (KeyBackend) stackMachine.objectResult;
                            stackMachine.execute(3);
                            byte[] bArr3 = (byte[]) stackMachine.objectResult;
                            stackMachine.execute(3);
                            // The signature goes into entryValue, and opcode 4 then hands it to
                            // the machine.
                            stackMachine.entryValue = keyBackend.signData(bArr3, (byte[]) stackMachine.objectResult);
                            stackMachine.execute(4);
                            break;
                        case -6:
                            i2 = 16;
                            continue;
                        case -5:
                            i2 = 49;
                            continue;
                        case -4:
                            i2 = 51;
                            continue;
                        case -3:
                            stackMachine.execute(31);
                            if (stackMachine.flag == 0) {
                                i2 = 5;
                                continue;
                            }
                            break;
                        case -2:
                            stackMachine.intOperand = 1;
                            stackMachine.execute(2);
                            stackMachine.execute(3);
                            stackMachine.entryValue = ((KeyStoreManager) stackMachine.objectResult).interpretKey();
                            stackMachine.execute(4);
                            break;
                        case -1:
                            i2 = 13;
                            continue;
                        default:
                            break;
                    }
                    i2 = next;
                } catch (Throwable e) {
                    // next is one past the failing index, so failures at indexes 29 to 33 resume
                    // at 28 and failures at 45 to 47 resume at 44; any other failure propagates.
                    if (next < 30 || next > 34) {
                        if (next < 46) {
                            throw e;
                        }
                        if (next > 48) {
                            throw e;
                        }
                        i2 = 44;
                    } else {
                        i2 = 28;
                    }
                    // The exception is handed to the machine through entryValue and opcode 29
                    // before the handler instructions run.
                    stackMachine.entryValue = e;
                    stackMachine.execute(29);
                }
            }
        } catch (Throwable undeclared) {
            // The throw tells the compiler the method cannot continue past this point, whatever
            // rethrow returns.
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns the SecurityCallback produced by case -19; a failure outside the handled range
     * propagates through rethrow.
     */
    public final SecurityCallback createCallback() {
        try {
            StackMachine stackMachine = new StackMachine(this);
            // Decode the instruction list that drives the stack machine.
            byte b = (byte) STRING_KEYS[71];
            Object[] objArr = new Object[1];
            decryptString((short) 1091, b, (short) 3494, objArr);
            String str = (String) objArr[0];
            byte b2 = (byte) STRING_KEYS[10];
            Object[] objArr2 = new Object[1];
            decryptString((short) 1380, b2, (short) (b2 | 5810), objArr2);
            String str2 = (String) objArr2[0];
            short s;
            byte b3;
            short s2;
            Object[] objInvoke;
            try {
                Object[] args = {str2};
                s = (short) 1365;
                b3 = (byte) 62;
                s2 = (short) 2199;
                Object[] holder = new Object[1];
                decryptString(s, b3, s2, holder);
                Class<?> cls = Class.forName((String) holder[0]);
                byte b4 = (byte) STRING_KEYS[8];
                Object[] holder2 = new Object[1];
                decryptString((short) 1376, b4, (short) 6802, holder2);
                String methodName = (String) holder2[0];
                Class[] paramTypes = new Class[1];
                Object[] holder3 = new Object[1];
                decryptString(s, b3, s2, holder3);
                paramTypes[0] = Class.forName((String) holder3[0]);
                objInvoke = (Object[]) cls.getMethod(methodName, paramTypes).invoke(str, args);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            int[] iArr = new int[objInvoke.length];
            for (int i = 0; i < objInvoke.length; i++) {
                Object obj = objInvoke[i];
                short s3;
                Object boxed;
                try {
                    Object[] args = {obj};
                    s3 = (short) 1364;
                    short s4 = (short) (KEY_MASK | 6672);
                    Object[] holder = new Object[1];
                    decryptString(s3, b3, s4, holder);
                    Class<?> cls = Class.forName((String) holder[0]);
                    short s5 = (short) 1374;
                    Object[] holder2 = new Object[1];
                    decryptString(s5, (byte) (s5 & 235), (short) 1801, holder2);
                    String methodName = (String) holder2[0];
                    Class[] paramTypes = new Class[1];
                    Object[] holder3 = new Object[1];
                    decryptString(s, b3, s2, holder3);
                    paramTypes[0] = Class.forName((String) holder3[0]);
                    boxed = cls.getMethod(methodName, paramTypes).invoke(null, args);
                } catch (Throwable th2) {
                    Throwable cause2 = th2.getCause();
                    if (cause2 != null) {
                        throw cause2;
                    }
                    throw th2;
                }
                int intValue;
                try {
                    short s4 = (short) (KEY_MASK | 6672);
                    Object[] holder = new Object[1];
                    decryptString(s3, b3, s4, holder);
                    Class<?> cls = Class.forName((String) holder[0]);
                    Object[] holder2 = new Object[1];
                    decryptString((short) 1373, (byte) 61, (short) 1795, holder2);
                    intValue = (Integer) cls.getMethod((String) holder2[0], new Class[0]).invoke(boxed, new Object[0]);
                } catch (Throwable th3) {
                    Throwable cause3 = th3.getCause();
                    if (cause3 != null) {
                        throw cause3;
                    }
                    throw th3;
                }
                iArr[i] = intValue;
            }
            // Run the instructions; negative results select the next instruction index.
            int i2 = 0;
            while (true) {
                int next = i2 + 1;
                try {
                    int iExecute = stackMachine.execute(iArr[i2]);
                    switch (iExecute) {
                        case -40:
                            i2 = 81;
                            continue;
                        case -39:
                            stackMachine.execute(24);
                            // Flag 59 goes to 12, and every other flag falls back to 22.
                            if (stackMachine.flag == 59) {
                                i2 = 12;
                                continue;
                            }
                            i2 = 22;
                            continue;
                        case -38:
                            i2 = 76;
                            continue;
                        case -37:
                            stackMachine.execute(24);
                            // Flag 11 goes to 45, and every other flag falls back to 22.
                            if (stackMachine.flag == 11) {
                                i2 = 45;
                                continue;
                            }
                            i2 = 22;
                            continue;
                        case -36:
                            i2 = 45;
                            continue;
                        case -35:
                            stackMachine.execute(31);
                            if (stackMachine.flag == 0) {
                                i2 = 75;
                                continue;
                            }
                            break;
                        case -34:
                            stackMachine.intOperand = 1;
                            stackMachine.execute(2);
                            stackMachine.execute(3);
                            stackMachine.intOperand = ((KeyStoreManager) stackMachine.objectResult).superHashCode();
                            stackMachine.execute(11);
                            break;
                        case -33:
                            stackMachine.execute(7);
                            throw ((Throwable) stackMachine.objectResult);
                        case -32:
                            i2 = 1;
                            continue;
                        case -31:
                            i2 = 68;
                            continue;
                        case -30:
                            stackMachine.execute(21);
                            if (stackMachine.flag == 0) {
                                i2 = 66;
                                continue;
                            }
                            break;
                        case -29:
                            i2 = 6;
                            continue;
                        case -28:
                            i2 = 55;
                            continue;
                        case -27:
                            stackMachine.execute(21);
                            if (stackMachine.flag == 0) {
                                i2 = 54;
                                continue;
                            }
                            break;
                        case -26:
                            stackMachine.intOperand = 1;
                            stackMachine.execute(2);
                            stackMachine.execute(16);
                            seedState = stackMachine.flag;
                            break;
                        case -25:
                            stackMachine.intOperand = seedValue;
                            stackMachine.execute(11);
                            break;
                        case -24:
                            i2 = 31;
                            continue;
                        case -23:
                            i2 = 44;
                            continue;
                        case -22:
                            stackMachine.execute(18);
                            if (stackMachine.flag == 0) {
                                i2 = 43;
                                continue;
                            }
                            break;
                        case -21:
                            stackMachine.intOperand = 1;
                            stackMachine.execute(2);
                            stackMachine.execute(16);
                            seedValue = stackMachine.flag;
                            break;
                        case -20:
                            stackMachine.intOperand = seedState;
                            stackMachine.execute(11);
                            break;
                        case -19:
                            stackMachine.execute(7);
                            // Whatever opcode 7 leaves must be a SecurityCallback, or the cast
                            // throws.
                            return (SecurityCallback) stackMachine.objectResult;
                        case -18:
                            i2 = 22;
                            continue;
                        case -17:
                            i2 = 56;
                            continue;
                        case -16:
                            i2 = 33;
                            continue;
                        case -15:
                            i2 = 28;
                            continue;
                        case -14:
                            // Two operands are read: the manager first, then the callback assigned
                            // to its field.
                            stackMachine.intOperand = 2;
                            stackMachine.execute(2);
                            stackMachine.execute(3);
                            KeyStoreManager keyStoreManager = (KeyStoreManager) stackMachine.objectResult;
                            stackMachine.execute(3);
                            // This is the only shown write to callback, and it runs only when the
                            // instruction list reaches case -14.
                            keyStoreManager.callback = (SecurityCallback) stackMachine.objectResult;
                            break;
                        case -13:
                            stackMachine.intOperand = 2;
                            stackMachine.execute(2);
                            stackMachine.execute(3);
                            Context context = (Context) stackMachine.objectResult;
                            stackMachine.execute(3);
                            // The Context must be read first and the String second, matching
                            // SecurityCallback.create's parameter order.
                            stackMachine.entryValue = SecurityCallback.create(context, (String) stackMachine.objectResult);
                            stackMachine.execute(4);
                            break;
                        case -12:
                            stackMachine.intOperand = 1;
                            stackMachine.execute(2);
                            stackMachine.execute(3);
                            stackMachine.entryValue = ((KeyStoreManager) stackMachine.objectResult).execute();
                            stackMachine.execute(4);
                            break;
                        case -11:
                            stackMachine.intOperand = 1;
                            stackMachine.execute(2);
                            stackMachine.execute(3);
                            stackMachine.entryValue = stackMachine.objectResult;
                            stackMachine.execute(4);
                            break;
                        case -10:
                            i2 = 82;
                            continue;
                        case -9:
                            i2 = 84;
                            continue;
                        case -8:
                            // Flag 0 from opcode 44 goes to 11; any other flag continues in
                            // sequence.
                            stackMachine.execute(44);
                            if (stackMachine.flag == 0) {
                                i2 = 11;
                                continue;
                            }
                            break;
                        case -7: {
                            stackMachine.intOperand = 1;
                            stackMachine.execute(2);
                            stackMachine.execute(3);
                            // The decoded method is called with no arguments on whatever object
                            // was read, so that object must be of the class resolved below.
                            Object target = stackMachine.objectResult;
                            short s4 = (short) 1358;
                            short s5 = (short) 5792;
                            Object result;
                            try {
                                Object[] holder = new Object[1];
                                // b3 is the value assigned before the instruction loop.
                                decryptString(s4, b3, s5, holder);
                                Class<?> cls = Class.forName((String) holder[0]);
                                short s6 = (short) (KEY_MASK | 2373);
                                Object[] holder2 = new Object[1];
                                decryptString((short) 1378, (byte) 59, s6, holder2);
                                result = cls.getMethod((String) holder2[0], new Class[0]).invoke(target, new Object[0]);
                            } catch (Throwable th4) {
                                Throwable cause4 = th4.getCause();
                                if (cause4 != null) {
                                    throw cause4;
                                }
                                throw th4;
                            }
                            stackMachine.entryValue = result;
                            stackMachine.execute(4);
                            break;
                        }
                        case -6:
                            stackMachine.intOperand = 1;
                            stackMachine.execute(2);
                            stackMachine.execute(3);
                            // Pushes the WeakReference itself, not the Context it refers to.
                            stackMachine.entryValue = ((KeyStoreManager) stackMachine.objectResult).contextRef;
                            stackMachine.execute(4);
                            break;
                        case -5:
                            i2 = 77;
                            continue;
                        case -4:
                            i2 = 79;
                            continue;
                        case -3:
                            stackMachine.execute(31);
                            if (stackMachine.flag == 0) {
                                i2 = 5;
                                continue;
                            }
                            break;
                        case -2:
                            stackMachine.intOperand = 1;
                            stackMachine.execute(2);
                            stackMachine.execute(3);
                            // Reads the field as it stands, which is null until case -14 has
                            // assigned it.
                            stackMachine.entryValue = ((KeyStoreManager) stackMachine.objectResult).callback;
                            stackMachine.execute(4);
                            break;
                        case -1:
                            i2 = 25;
                            continue;
                        default:
                            break;
                    }
                    i2 = next;
                } catch (Throwable e) {
                    // Only failures at indexes 69 to 75 are handled, and they resume at 67; all
                    // others leave the method.
                    if (next < 70 || next > 76) {
                        throw e;
                    }
                    i2 = 67;
                    stackMachine.entryValue = e;
                    stackMachine.execute(29);
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

}
