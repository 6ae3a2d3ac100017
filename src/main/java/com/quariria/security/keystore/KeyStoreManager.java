package com.quariria.security.keystore;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.lorrivel.SyncCounter;
import com.quariria.key.ble.mtu.KeyStoreAdapter;
import com.quariria.security.SecurityCallback;
import com.quariria.security.core.config.KeyStoreConfig;
import com.quariria.security.core.data.SessionStore;
import com.quariria.security.core.exception.TaException;
import com.quariria.security.core.exception.TaUnavailableException;
import com.quariria.security.core.keystore.engine.KeyEngine;
import com.quariria.security.core.ta.key.KeyBackend;
import com.quariria.security.core.ta.key.keystore.KeyStoreProvider;
import com.quariria.security.log.EngineLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.util.TimerTask;

/**
 * Holds the context weakly, an Android keystore instance, and a handler bound to the main looper
 * that receives completion messages from background work.
 */
/**
 * Each static method turns its string into int instructions and runs them on a new Interpreter
 * frame bound to the given manager.
 */
/**
 * 密钥管理对外使用的类。
 */
/**
 * Holds a session config, a callback and a weakly held Context. genWrapKeyPair drives its work
 * through a StackMachine program decoded at run time.
 */
/**
 * Holds the state shared by the two interpreter-driven methods; savedRegA and savedRegB are
 * static, so values written by one call are seen by later calls and by the other method.
 */
// Key store operations; each one decodes an opcode program and runs it on an Interpreter.
/**
 * Each public method builds a fresh Interpreter and its own opcode array from decrypted text. It
 * then dispatches the negative results that need Java types, fields or reflection.
 */
/**
 * keystore manager.
 */
/**
 * Both shown methods follow one pattern: they build an int instruction list through reflective
 * calls on decoded strings, then feed it to a StackMachine until an opcode returns a value or
 * throws.
 */
/**
 * Each public method builds a StackMachine over its arguments and decodes a program string. It
 * splits that string with a decoded separator and turns each token into an int opcode by
 * reflection. It then runs the opcodes, handling negative results here as jumps, branches,
 * KeyBackend calls and returns.
 */
/**
 * Each public method wraps its arguments in an Interpreter frame, decodes a script, turns it into
 * an int opcode array and steps through it. Results pass between this class and the frame through
 * intArg, objectArg, intValue and objectValue.
 */
/**
 * Both public methods work the same way: they decode a token program, turn each token into an int
 * opcode, and run the opcodes on a StackMachine. A method returns only from the case that casts
 * the machine's object result to its return type.
 */
/**
 * Holds a keystore session, a callback and a weak reference to the Context, so this manager never
 * keeps the Context alive by itself. Its work runs as an opcode program in runProgram.
 */
/**
 * Each public method splits an encoded program into int ops. It then steps through them with a
 * StackMachine, and negative results from the machine select jumps or calls that happen in this
 * class.
 */
public final class KeyStoreManager {
    public static final byte[] STRING_TABLE = null;
    public static final int TABLE_SEED;
    private static char[] charTable;
    static int flowValue;
    static int flowSeed;
    private static byte[] encodedData;
    public static final int DECODE_KEY;
    /**
     * Built with the main looper, so messages are handled on the main thread whichever thread
     * creates the manager.
     */
    private Handler handler = new MainHandler(this, Looper.getMainLooper());
    /**
     * Held weakly so the manager does not keep the context alive; the reference can be cleared.
     */
    /**
     * The context is held weakly, so it can be cleared once nothing else references it. Holders of
     * this reference must expect get() to return null.
     */
    /**
     * app我们的程序上下文。
     */
    /**
     * The Context is held weakly so this manager does not keep it alive. It may be cleared at any
     * time.
     */
    /**
     * Only a WeakReference is held, so this manager does not keep the Context alive. Case -3
     * pushes the reference itself, not the Context it points to.
     */
  /**
   * Kept weakly so this manager does not keep the Context from being collected.
   */
    /**
     * Held weakly, so this manager alone does not keep the Context from being collected.
     */
    /**
     * Held weakly so the manager does not keep the Context reachable, and get() may return null.
     */
    /**
     * A WeakReference does not keep the Context alive, so get() can return null once the Context
     * is collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * 私有容器，客户端拥有的{@link KeyBackend}密钥对象。
     */
    private KeyBackend cachedKey = null;
    /**
     * 私有容器，即系统中的{@link KeyStore}证书容器。
     */
    private KeyStore keyStore = null;

    /**
     * 我们的回调类
     */
    private SecurityCallback callback;
    KeyStoreConfig config;

    static {
        TABLE_SEED = 0;
        initDecoderState();
        flowValue = 0;
        flowSeed = 1;
        initCharTable();
        encodedData = new byte[]{102, -117, 44, 118, -7, 3, -13, 7, -23, 19, -25, 72, -55, -17, -9, 7, -6, 3, 63, -71, 1,
                9, 0, 51, -29, -47, 36, -19, -19, 15, -14, 6, -17, 13, -15, 29, -31, 9, 0, 0, -17, 41, -39, -7, -3, 17,
                -15, 9, -4, 7, -23, 19, -25, 72, -55, -17, -9, 7, -6, 3, 63, -23, -40, -9, 6, 1, -15, -13, 39, -37, -7,
                11, -13};
        DECODE_KEY = 94;
        // With flowSeed 1, step is 88 and flowValue becomes 88 % 128 = 88. Since 88 is even, the
        // condition picks 35 and the block is not entered.
        int step = flowSeed + 87;
        flowValue = step % 128;
        if ((step % 2 != 0 ? 67 : 35) == 67) {
            try {
                ((KeyStoreManager) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * A failing KeyStore.getInstance is logged with device details and not rethrown, so
     * construction succeeds with keyStore still null.
     */
    public KeyStoreManager(Context context) {
        contextRef = new WeakReference<>(context);
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            EngineLog.error("TaAdmin", "KeyStore.getInstance(AndroidKeyStore) FAILED, ex=" + e.getClass().getName() + ": " + e.getMessage() + ", sdkInt=" + Build.VERSION.SDK_INT + ", device=" + Build.MANUFACTURER + "/" + Build.MODEL + "\n" + Log.getStackTraceString(e));
        }
    }

    // Builds a string from a slice of the character table, optionally unmasked, rotated, reversed and shifted.
    private static void decodeChars(int[] params, String mask, boolean reverse, Object[] out) {
        try {
            // ISO-8859-1 maps each mask char to exactly one byte, so byte i lines up with char i;
            // the mask must have at least length bytes.
            byte[] maskBytes = (byte[]) (mask != null ? mask.getBytes("ISO-8859-1") : mask);
            String result;
            synchronized (SyncCounter.lock) {
                int offset = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] table = charTable;
                char[] source = new char[length];
                System.arraycopy(table, offset, source, 0, length);
                char[] unmasked;
                if (maskBytes != null) {
                    unmasked = new char[length];
                    SyncCounter.index = 0;
                    char previous = '\0';
                    while (SyncCounter.index < length) {
                        if (maskBytes[SyncCounter.index] == 1) {
                            // Each output char depends on the one before it: twice the table char,
                            // plus 1 where the mask byte is 1, minus the previous output char. For
                            // example, table char 10, mask 1 and previous 5 give 20 + 1 - 5 = 16.
                            // This is why unmasking must run first and in forward order.
                            unmasked[SyncCounter.index] = (char) ((source[SyncCounter.index] << 1) + 1 - previous);
                        } else {
                            unmasked[SyncCounter.index] = (char) ((source[SyncCounter.index] << 1) - previous);
                        }
                        previous = unmasked[SyncCounter.index];
                        SyncCounter.index++;
                    }
                } else {
                    unmasked = source;
                }
                // Rotates left by rotation places: length 5, rotation 2 turns "abcde" into
                // "cdeab". Rotation must not exceed length, or tail goes negative and arraycopy
                // throws.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(unmasked, 0, copy, 0, length);
                    int tail = length - rotation;
                    System.arraycopy(copy, 0, unmasked, tail, rotation);
                    System.arraycopy(copy, rotation, unmasked, 0, tail);
                }
                char[] ordered;
                // Reversal runs after rotation and before the shift; changing that order changes
                // the result.
                if (reverse) {
                    ordered = new char[length];
                    SyncCounter.index = 0;
                    while (SyncCounter.index < length) {
                        ordered[SyncCounter.index] = unmasked[length - SyncCounter.index - 1];
                        SyncCounter.index++;
                    }
                } else {
                    ordered = unmasked;
                }
                // The shift is subtracted from every char, and only when it is positive; zero or
                // negative shifts leave the chars as they are.
                if (shift > 0) {
                    SyncCounter.index = 0;
                    while (SyncCounter.index < length) {
                        ordered[SyncCounter.index] = (char) (ordered[SyncCounter.index] - params[2]);
                        SyncCounter.index++;
                    }
                }
                result = new String(ordered);
            }
            // The result is written outside the lock; out must have at least one slot.
            out[0] = result;
        } catch (Throwable undeclared) {
            // Rethrows whatever was caught, including the checked encoding exception, without
            // declaring it.
            throw sneakyThrow(undeclared);
        }
    }

    // Runs the interpreted program that schedules the wrapped-key import on a background runnable.
    private void importWrappedKey(Context context) {
        try {
            Interpreter vm = new Interpreter(this, context);
            byte receiverSeed = (byte) STRING_TABLE[71];
            Object[] decodedReceiver = new Object[1];
            decodeString((short) 1308, receiverSeed, (short) (receiverSeed | 0x1708), decodedReceiver);
            String receiver = (String) decodedReceiver[0];
            byte argumentSeed = (byte) STRING_TABLE[10];
            Object[] decodedArgument = new Object[1];
            decodeString((short) 1380, argumentSeed, (short) (argumentSeed | 0x16b2), decodedArgument);
            String argument = (String) decodedArgument[0];
            short typeStart;
            byte typeSeed;
            short typeOffset;
            short nameStart;
            Object[] parts;
            try {
                Object[] args = {argument};
                typeStart = (short) 1365;
                typeSeed = (byte) 62;
                typeOffset = (short) 2199;
                Object[] decodedType = new Object[1];
                decodeString(typeStart, typeSeed, typeOffset, decodedType);
                Class<?> type = Class.forName((String) decodedType[0]);
                nameStart = (short) 1376;
                byte nameSeed = (byte) STRING_TABLE[8];
                Object[] decodedName = new Object[1];
                decodeString(nameStart, nameSeed, (short) 6802, decodedName);
                String methodName = (String) decodedName[0];
                Class[] parameterTypes = new Class[1];
                Object[] decodedParameter = new Object[1];
                decodeString(typeStart, typeSeed, typeOffset, decodedParameter);
                parameterTypes[0] = Class.forName((String) decodedParameter[0]);
                parts = (Object[]) type.getMethod(methodName, parameterTypes).invoke(receiver, args);
            } catch (Throwable e) {
                // Reflective calls wrap a thrown exception in another; rethrowing the cause lets
                // the original surface. When there is no cause, the reflective failure itself is
                // thrown.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // One code per part; pc indexes this array directly.
            int[] codes = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                Object part = parts[i];
                short wrapperStart;
                Object wrapped;
                try {
                    Object[] args = {part};
                    wrapperStart = (short) 1364;
                    short wrapperOffset = (short) (TABLE_SEED | 0x1a10);
                    Object[] decodedType = new Object[1];
                    decodeString(wrapperStart, typeSeed, wrapperOffset, decodedType);
                    Class<?> type = Class.forName((String) decodedType[0]);
                    short convertStart = (short) 1374;
                    Object[] decodedName = new Object[1];
                    decodeString(convertStart, (byte) (convertStart & 0xeb), (short) 1801, decodedName);
                    String methodName = (String) decodedName[0];
                    Class[] parameterTypes = new Class[1];
                    Object[] decodedParameter = new Object[1];
                    decodeString(typeStart, typeSeed, typeOffset, decodedParameter);
                    parameterTypes[0] = Class.forName((String) decodedParameter[0]);
                    wrapped = type.getMethod(methodName, parameterTypes).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int code;
                try {
                    short wrapperOffset = (short) (TABLE_SEED | 0x1a10);
                    Object[] decodedType = new Object[1];
                    decodeString(wrapperStart, typeSeed, wrapperOffset, decodedType);
                    Class<?> type = Class.forName((String) decodedType[0]);
                    Object[] decodedName = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, decodedName);
                    code = (Integer) type.getMethod((String) decodedName[0], null).invoke(wrapped, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                codes[i] = code;
            }
            int pc = 0;
            while (true) {
                int next = pc + 1;
                // "break step" skips storing a value and goes straight to pc = next. A plain break
                // from the switch, used only by -3 and -2, hands value to the interpreter through
                // pendingValue and execute(4).
                step: {
                    Object value;
                    switch (vm.execute(codes[pc])) {
                        case -12:
                            pc = 11;
                            continue;
                        case -11:
                            pc = 23;
                            continue;
                        case -10:
                            {
                                // Conditional jump: if the check leaves intResult at 0, control
                                // goes to 22; otherwise it falls through to the next code.
                                vm.execute(18);
                                if (vm.intResult == 0) {
                                    pc = 22;
                                    continue;
                                }
                                break step;
                            }
                        case -9:
                            {
                                vm.argument = 1;
                                vm.execute(2);
                                vm.execute(16);
                                flowValue = vm.intResult;
                                break step;
                            }
                        case -8:
                            {
                                vm.argument = flowSeed;
                                vm.execute(11);
                                break step;
                            }
                        case -7:
                            return;
                        case -6:
                            pc = 1;
                            continue;
                        case -5:
                            pc = 13;
                            continue;
                        case -4:
                            {
                                vm.argument = 1;
                                vm.execute(2);
                                vm.execute(3);
                                Object target = vm.objectResult;
                                short runnerOffset = (short) 6607;
                                try {
                                    Object[] decodedType = new Object[1];
                                    decodeString(typeStart, typeSeed, runnerOffset, decodedType);
                                    Class<?> type = Class.forName((String) decodedType[0]);
                                    byte nameSeed = (byte) STRING_TABLE[8];
                                    Object[] decodedName = new Object[1];
                                    decodeString(nameStart, nameSeed, (short) 1528, decodedName);
                                    type.getMethod((String) decodedName[0], null).invoke(target, null);
                                    break step;
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                            }
                        case -3:
                            {
                                vm.argument = 1;
                                vm.execute(2);
                                vm.execute(3);
                                Object target = vm.objectResult;
                                try {
                                    Object[] args = {target};
                                    Object[] decodedType = new Object[1];
                                    decodeString(typeStart, typeSeed, (short) 6607, decodedType);
                                    Class<?> type = Class.forName((String) decodedType[0]);
                                    Class[] parameterTypes = new Class[1];
                                    short parameterOffset = (short) (TABLE_SEED | 0x1a00);
                                    Object[] decodedParameter = new Object[1];
                                    decodeString((short) 1363, typeSeed, parameterOffset, decodedParameter);
                                    parameterTypes[0] = Class.forName((String) decodedParameter[0]);
                                    value = type.getDeclaredConstructor(parameterTypes).newInstance(args);
                                    break;
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                            }
                        case -2:
                            {
                                vm.argument = 2;
                                vm.execute(2);
                                vm.execute(3);
                                KeyStoreManager manager = (KeyStoreManager) vm.objectResult;
                                vm.execute(3);
                                Context targetContext = (Context) vm.objectResult;
                                // The Runnable sends message 1 to the main-thread handler whether
                                // the reflective call succeeds or throws an Exception. An
                                // Exception is only logged. A Throwable that is not an Exception
                                // escapes before the message is sent.
                                value = new Runnable() {
                                    @Override
                                    public final void run() {
                                        try {
                                            try {
                                                Context appContext = targetContext;
                                                try {
                                                    Object[] args = {appContext};
                                                    int offsetAfter = TextUtils.getOffsetAfter("", 0);
                                                    // complexToFloat(0) is 0.0, so the second argument
                                                    // is 41. With uptime above zero, the char argument
                                                    // is 18988 - 1 = 18987.
                                                    float complexToFloat = TypedValue.complexToFloat(0);
                                                    long uptimeMillis = SystemClock.uptimeMillis();
                                                    ((Class) KeyStoreProvider.resolveClass(offsetAfter,
                                                            (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)
                                                            + 41,
                                                            (char) (18988
                                                            - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1))))
                                                            .getMethod("O00000oO", Context.class).invoke(null, args);
                                                } catch (Throwable error) {
                                                    Throwable cause = error.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw error;
                                                }
                                            } catch (Exception error) {
                                                EngineLog.error("TaAdmin", "catch error when importTestWrappedKey " + error.getMessage());
                                            }
                                            Message message = new Message();
                                            message.what = 1;
                                            // getHandler is reached from the background thread;
                                            // the returned handler belongs to the main looper, so
                                            // the message is handled on the main thread.
                                            KeyStoreManager.getHandler(manager).sendMessage(message);
                                        } catch (Throwable undeclared) {
                                            throw sneakyThrow(undeclared);
                                        }
                                    }

                                    // The unchecked cast to T lets a checked throwable leave run()
                                    // without being declared. It never returns normally; the
                                    // return type only lets callers write "throw".
                                    private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                                        throw (T) thrown;
                                    }
                                };
                                break;
                            }
                        case -1:
                            pc = 7;
                            continue;
                        default:
                            break step;
                    }
                    vm.pendingValue = value;
                    vm.execute(4);
                }
                pc = next;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Builds a string from running deltas in the string table.
    private static void decodeString(short start, short seed, int offset, Object[] out) {
        int value = seed + 44;
        byte[] table = STRING_TABLE;
        int position = 8165 - offset;
        int length = 1381 - start;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int index;
        if (table == null) {
            int previous = position;
            position++;
            value = last + previous - 2;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            int nextIndex = index + 1;
            if (index == last) {
                // The hibyte constructor with 0 turns each byte b into the char (b & 0xff), so
                // negative bytes become chars 128 to 255.
                out[0] = new String(bytes, 0);
                return;
            }
            byte delta = table[position];
            position++;
            value = value + delta - 2;
            index = nextIndex;
        }
    }

    // Runs the interpreted program that returns the manager's main-thread handler.
    static Handler getHandler(KeyStoreManager manager) {
        try {
            Interpreter vm = new Interpreter(manager);
            byte receiverSeed = (byte) STRING_TABLE[71];
            Object[] decodedReceiver = new Object[1];
            decodeString((short) 1271, receiverSeed, (short) (receiverSeed | 0x1cb4), decodedReceiver);
            int pc = 0;
            String receiver = (String) decodedReceiver[0];
            byte argumentSeed = (byte) STRING_TABLE[10];
            Object[] decodedArgument = new Object[1];
            decodeString((short) 1380, argumentSeed, (short) (argumentSeed | 0x16b2), decodedArgument);
            String argument = (String) decodedArgument[0];
            short typeStart;
            byte typeSeed;
            short typeOffset;
            Object[] parts;
            try {
                Object[] args = {argument};
                typeStart = (short) 1365;
                typeSeed = (byte) 62;
                typeOffset = (short) 2199;
                Object[] decodedType = new Object[1];
                decodeString(typeStart, typeSeed, typeOffset, decodedType);
                Class<?> type = Class.forName((String) decodedType[0]);
                byte nameSeed = (byte) STRING_TABLE[8];
                Object[] decodedName = new Object[1];
                decodeString((short) 1376, nameSeed, (short) 6802, decodedName);
                String methodName = (String) decodedName[0];
                Class[] parameterTypes = new Class[1];
                Object[] decodedParameter = new Object[1];
                decodeString(typeStart, typeSeed, typeOffset, decodedParameter);
                parameterTypes[0] = Class.forName((String) decodedParameter[0]);
                parts = (Object[]) type.getMethod(methodName, parameterTypes).invoke(receiver, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int[] codes = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                Object part = parts[i];
                short wrapperStart;
                Object wrapped;
                try {
                    Object[] args = {part};
                    wrapperStart = (short) 1364;
                    short wrapperOffset = (short) (TABLE_SEED | 0x1a10);
                    Object[] decodedType = new Object[1];
                    decodeString(wrapperStart, typeSeed, wrapperOffset, decodedType);
                    Class<?> type = Class.forName((String) decodedType[0]);
                    short convertStart = (short) 1374;
                    Object[] decodedName = new Object[1];
                    decodeString(convertStart, (byte) (convertStart & 0xeb), (short) 1801, decodedName);
                    String methodName = (String) decodedName[0];
                    Class[] parameterTypes = new Class[1];
                    Object[] decodedParameter = new Object[1];
                    decodeString(typeStart, typeSeed, typeOffset, decodedParameter);
                    parameterTypes[0] = Class.forName((String) decodedParameter[0]);
                    wrapped = type.getMethod(methodName, parameterTypes).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int code;
                try {
                    short wrapperOffset = (short) (TABLE_SEED | 0x1a10);
                    Object[] decodedType = new Object[1];
                    decodeString(wrapperStart, typeSeed, wrapperOffset, decodedType);
                    Class<?> type = Class.forName((String) decodedType[0]);
                    Object[] decodedName = new Object[1];
                    decodeString((short) 1373, (byte) 61, (short) 1795, decodedName);
                    code = (Integer) type.getMethod((String) decodedName[0], null).invoke(wrapped, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                codes[i] = code;
            }
            while (true) {
                int next = pc + 1;
                int operand;
                switch (vm.execute(codes[pc])) {
                    case -15:
                        pc = 1;
                        continue;
                    case -14:
                        pc = 33;
                        continue;
                    case -13:
                        {
                            vm.execute(21);
                            if (vm.intResult == 0) {
                                pc = 32;
                                continue;
                            }
                            break;
                        }
                    case -12:
                        {
                            vm.argument = 1;
                            vm.execute(2);
                            vm.execute(16);
                            // This writes the shared static flowSeed, which affects every later
                            // case that reads it, in this method and in importWrappedKey.
                            flowSeed = vm.intResult;
                            break;
                        }
                    case -11:
                        {
                            operand = flowValue;
                            vm.argument = operand;
                            vm.execute(11);
                            break;
                        }
                    case -10:
                        pc = 9;
                        continue;
                    case -9:
                        pc = 22;
                        continue;
                    case -8:
                        {
                            vm.execute(18);
                            if (vm.intResult == 0) {
                                pc = 21;
                                continue;
                            }
                            break;
                        }
                    case -7:
                        {
                            vm.argument = 1;
                            vm.execute(2);
                            vm.execute(16);
                            flowValue = vm.intResult;
                            break;
                        }
                    case -6:
                        {
                            operand = flowSeed;
                            vm.argument = operand;
                            vm.execute(11);
                            break;
                        }
                    case -5:
                        {
                            vm.execute(7);
                            return (Handler) vm.objectResult;
                        }
                    case -4:
                        pc = 23;
                        continue;
                    case -3:
                        pc = 11;
                        continue;
                    case -2:
                        {
                            vm.argument = 1;
                            vm.execute(2);
                            vm.execute(3);
                            vm.pendingValue = ((KeyStoreManager) vm.objectResult).handler;
                            vm.execute(4);
                            break;
                        }
                    case -1:
                        pc = 4;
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
     * decodeChars slices this 17-char table, so offset plus length in its params must not exceed
     * 17.
     */
    static void initCharTable() {
        charTable = new char[]{'"', 'T', 't', 'u', 'n', 'x', 'z', '|', '\u0081', '\u0080', 'j', 'Y', 'b', 'W', 'O', 'X',
                'X'};
    }

    /**
     * These registers are static, so every instance and thread shares them. initWithContext writes
     * savedRegA and reads savedRegB, while the other two methods write savedRegB and read
     * savedRegA. Each method's result can therefore depend on which one ran before it.
     */
    /**
     * These are static, so every instance and thread shares them. Opcode -27 writes savedRegB and
     * opcode -26 reads savedRegA.
     */
    /**
     * Both registers are static, so every KeyStoreManager instance and every concurrent run of the
     * program shares them. Case -32 writes savedRegB and case -31 reads savedRegA.
     */
    /**
     * savedRegA and savedRegB are static, so a value written by one call is read by later calls on
     * any instance or thread. processRequest writes savedRegB and reads savedRegA, and isTrusted
     * writes and reads both. Until the first write, either one still holds the default 0.
     */
    /**
     * savedRegA and savedRegB are static. Every instance and every call reads and writes the same
     * two values.
     */
    static int savedRegA;

    static int savedRegB;

    /**
     * execute reads bytes at indexes 8, 10, 71 and 974 of this table as keys and salts. The table
     * must therefore hold at least 975 entries.
     */
    public static final byte[] stringTable = null;

    public static final int tableLength;

    private static byte[] scratchBytes;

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
                                target.importWrappedKey((Context) frame.objectResult);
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

    public static byte[] loadedStringTable = null;

    public static int loadedTableLength;

    static void initTable() {
        try {
            byte[] bytes = new byte[8170];
            System.arraycopy("".getBytes("ISO-8859-1"),
                             0,
                             bytes,
                             0,
                             8170);
            loadedStringTable = bytes;
            loadedTableLength = 170;
        }
        catch (Throwable exception) {
            throw rethrow(exception);
        }
    }

    private static void decodeTableString(int startIndex,
                                      short length,
                                      short key,
                                      Object[] output) {

        int counter = savedRegB + 45;
        savedRegA = counter % 128;
        int parity = counter % 2;

        int result = 106 - key;
        int offset = 66 - startIndex;

        byte[] table = scratchBytes;
        int size = length + 4;
        byte[] decodedBytes = new byte[size];
        int position = -1;
        int endIndex = size - 1;

        if ((table == null ? 0 : 1) == 0) {
            int marker = savedRegA + 59;
            savedRegB = marker % 128;

            if ((marker % 2 == 0 ? 17 : 93) != 93) {
                try {
                    ((KeyStoreManager) null).superHashCode();
                } catch (Throwable err) {
                    throw err;
                }
            }

            result = offset - result - 2;
            position = -1;
        }

        // Decoding loop
        while (true) {
            position++;
            decodedBytes[position] = (byte) result;
            offset++;

            if (position == endIndex) {
                output[0] = new String(decodedBytes, 0);
                return;
            }

            result = result - table[offset] - 2;
        }
    }

    public static final int blockSize;

    // 通过解释器逐条执行指令序列，出错时跳转到对应的异常处理入口
    private byte[] runScript(String opcodeStream, byte[] input, byte[] extra, int count) {
        try {
            Interpreter machine = new Interpreter(this, opcodeStream, input, extra, count);
            byte[] callBuffer = stringTable;
            short firstKey = (short) callBuffer[10];
            byte keyOffset = (byte) callBuffer[71];
            Object[] decodeResult = new Object[1];
            decryptString(firstKey, keyOffset, (short) (keyOffset | 0x1428), decodeResult);
            String interpretKey = (String) decodeResult[0];
            byte thirdKey = (byte) stringTable[10];
            Object[] keyRaw = new Object[1];
            decryptString((short) 1380, thirdKey, (short) (thirdKey | 0x16b2), keyRaw);
            // 将keyRaw中的第0个值转换为字符串赋值给keyString
            String keyString = (String) keyRaw[0];

            short commonIndex = (short) 1365;
            byte commonKey = (byte) 62;
            short commonSalt = (short) 2199;
            Object result;
            try {
                // 动态调用反射
                Object[] invokeArgs = {keyString};
                Object[] classOut = new Object[1];
                decryptString(commonIndex, commonKey, commonSalt, classOut);
                Class<?> targetClass = Class.forName((String) classOut[0]);
                byte methodKey = (byte) stringTable[8];
                Object[] methodOut = new Object[1];
                decryptString((short) 1376, methodKey, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramOut = new Object[1];
                decryptString(commonIndex, commonKey, commonSalt, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                result = targetClass.getMethod(methodName, paramTypes).invoke(interpretKey, invokeArgs);
            } catch (Throwable throwable) {
                // 抛出导致异常的真实错误
                Throwable cause = throwable.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw throwable;
            }

            Object[] objArr = (Object[]) result;
            int length = objArr.length;
            // 将各项转换为整数指令
            int[] intArray = new int[length];
            for (int index = 0; index < length; index++) {
                Object value = objArr[index];
                short integerIndex = (short) 1364;
                short integerSalt = (short) (tableLength | 0x1a10);
                Object intObject;
                try {
                    Object[] argsTmp = {value};
                    Object[] classOut = new Object[1];
                    decryptString(integerIndex, commonKey, integerSalt, classOut);
                    Class<?> c = Class.forName((String) classOut[0]);
                    short nameIndex = (short) 1374;
                    Object[] nameOut = new Object[1];
                    decryptString(nameIndex, (byte) (nameIndex & 0xeb), (short) 1801, nameOut);
                    String methodName = (String) nameOut[0];
                    Class[] paramTypes = new Class[1];
                    Object[] paramOut = new Object[1];
                    decryptString(commonIndex, commonKey, commonSalt, paramOut);
                    paramTypes[0] = Class.forName((String) paramOut[0]);
                    intObject = c.getMethod(methodName, paramTypes).invoke(null, argsTmp);
                } catch (Throwable throwable) {
                    // 抛出导致异常的真实错误
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }

                int intValue;
                try {
                    Object[] classOut = new Object[1];
                    decryptString(integerIndex, commonKey, integerSalt, classOut);
                    Class<?> c = Class.forName((String) classOut[0]);
                    Object[] nameOut = new Object[1];
                    decryptString((short) 1373, (byte) 61, (short) 1795, nameOut);
                    intValue = (Integer) c.getMethod((String) nameOut[0]).invoke(intObject);
                } catch (Throwable throwable) {
                    // 抛出导致异常的真实错误
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }

                intArray[index] = intValue;
            }

            int pc = 0;
            while (true) {
                int nextPc = pc + 1;
                try {
                    int op = machine.execute(intArray[pc]);
                    switch (op) {
                        case -107:
                            pc = 369;
                            break;
                        case -106:
                            machine.execute(24);
                            if (machine.flag == 56) {
                                pc = 45;
                            } else {
                                pc = 307;
                            }
                            break;
                        case -105:
                            pc = 364;
                            break;
                        case -104:
                            machine.execute(24);
                            if (machine.flag == 72) {
                                pc = 347;
                            } else {
                                pc = 283;
                            }
                            break;
                        case -103:
                            pc = 1;
                            break;
                        case -102:
                            pc = 363;
                            break;
                        case -101:
                            machine.execute(18);
                            if (machine.flag == 0) {
                                pc = 362;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -100:
                            pc = 365;
                            break;
                        case -99:
                            pc = 367;
                            break;
                        case -98:
                            machine.execute(18);
                            if (machine.flag == 0) {
                                pc = 345;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -97:
                            pc = 148;
                            break;
                        case -96:
                            pc = 337;
                            break;
                        case -95:
                            machine.execute(21);
                            if (machine.flag == 0) {
                                pc = 336;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -94:
                            pc = 114;
                            break;
                        case -93:
                            pc = 326;
                            break;
                        case -92:
                            machine.execute(21);
                            if (machine.flag == 0) {
                                pc = 325;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -91:
                            pc = 37;
                            break;
                        case -90:
                            pc = 316;
                            break;
                        case -89:
                            machine.execute(18);
                            if (machine.flag == 0) {
                                pc = 315;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -88:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(16);
                            savedRegA = machine.flag;
                            pc = nextPc;
                            break;
                        case -87:
                            machine.intOperand = savedRegB;
                            machine.execute(11);
                            pc = nextPc;
                            break;
                        case -86:
                            pc = 211;
                            break;
                        case -85:
                            pc = 306;
                            break;
                        case -84:
                            machine.execute(21);
                            if (machine.flag == 0) {
                                pc = 305;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -83:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(16);
                            savedRegB = machine.flag;
                            pc = nextPc;
                            break;
                        case -82:
                            machine.intOperand = savedRegA;
                            machine.execute(11);
                            pc = nextPc;
                            break;
                        case -81:
                            pc = 61;
                            break;
                        case -80:
                            pc = 351;
                            break;
                        case -79: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            Object encodedString = machine.objectResult;
                            Object encoded;
                            try {
                                Object[] encodedArray = {encodedString};
                                byte sixKey = (byte) stringTable[974];
                                Object[] encodedOut = new Object[1];
                                decryptString(commonIndex, sixKey, (short) 6268, encodedOut);
                                Class<?> c = Class.forName((String) encodedOut[0]);
                                short nameIndex = (short) 1362;
                                Object[] nameOut = new Object[1];
                                decryptString(nameIndex, (byte) 59, (short) 6625, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] paramTypes = new Class[1];
                                Object[] paramOut = new Object[1];
                                decryptString(nameIndex, commonKey, (short) 3683, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                encoded = c.getMethod(methodName, paramTypes).invoke(null, encodedArray);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = encoded;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -78:
                            machine.entryValue = "\n";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -77: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            Object value;
                            try {
                                Object[] classOut = new Object[1];
                                decryptString((short) 1362, commonKey, (short) 3683, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                short nameSalt = (short) (tableLength | 0x544);
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1371, (byte) 59, nameSalt, nameOut);
                                value = c.getMethod((String) nameOut[0]).invoke(target);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -76:
                            machine.entryValue = ": ";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -75:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            machine.entryValue = ((Class) machine.objectResult).getName();
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -74:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            machine.entryValue = machine.objectResult.getClass();
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -73:
                            machine.entryValue = "";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -72: {
                            machine.intOperand = 2;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            machine.execute(16);
                            int intArgument = machine.flag;
                            Object value;
                            try {
                                Object[] callArgs = {intArgument};
                                Object[] classOut = new Object[1];
                                decryptString((short) 1358, commonKey, (short) (commonKey | 0x1401), classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                byte nameKey = (byte) stringTable[974];
                                short nameSalt = (short) stringTable[10];
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1375, nameKey, nameSalt, nameOut);
                                value = c.getMethod((String) nameOut[0], int.class).invoke(target, callArgs);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -71:
                            machine.entryValue = ", mode=";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -70:
                            machine.entryValue = "doCipherOperate: exception, alias=";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -69:
                            machine.execute(7);
                            return (byte[]) machine.objectResult;
                        case -68:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            machine.entryValue = (byte[]) machine.objectResult;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -67:
                            pc = 209;
                            break;
                        case -66:
                            pc = 206;
                            break;
                        case -65:
                            machine.execute(5);
                            if (machine.flag == 0) {
                                pc = 205;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -64:
                            pc = 294;
                            break;
                        case -63: {
                            Object[] out = new Object[1];
                            decryptString((short) 1340, commonKey, (short) 6592, out);
                            machine.entryValue = Class.forName((String) out[0]);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -62: {
                            Object[] out = new Object[1];
                            decryptString((short) 1364, commonKey, (short) 5770, out);
                            machine.entryValue = Class.forName((String) out[0]);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -61: {
                            short classSalt = (short) (tableLength | 0x1a10);
                            Object[] classOut = new Object[1];
                            decryptString((short) 1364, commonKey, classSalt, classOut);
                            Class<?> c = Class.forName((String) classOut[0]);
                            byte fieldKey = (byte) stringTable[934];
                            Object[] fieldOut = new Object[1];
                            decryptString((short) 1377, fieldKey, (short) (fieldKey | 0x1857), fieldOut);
                            Field field = c.getField((String) fieldOut[0]);
                            machine.entryValue = field.get(null);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -60: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(16);
                            int intArgument = machine.flag;
                            Object value;
                            try {
                                Object[] callArgs = {intArgument};
                                short classSalt = (short) (tableLength | 0x1a10);
                                Object[] classOut = new Object[1];
                                decryptString((short) 1364, commonKey, classSalt, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                short nameIndex = (short) 1374;
                                Object[] nameOut = new Object[1];
                                decryptString(nameIndex, (byte) (nameIndex & 0xeb), (short) 1801, nameOut);
                                value = c.getMethod((String) nameOut[0], int.class).invoke(null, callArgs);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -59:
                            pc = 146;
                            break;
                        case -58:
                            pc = 143;
                            break;
                        case -57:
                            machine.execute(5);
                            if (machine.flag == 0) {
                                pc = 142;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -56:
                            pc = 327;
                            break;
                        case -55: {
                            machine.intOperand = 2;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            machine.execute(3);
                            Object argument = machine.objectResult;
                            Object value;
                            try {
                                Object[] callArgs = {argument};
                                Object[] classOut = new Object[1];
                                decryptString((short) 1352, commonKey, (short) 3205, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                short nameIndex = (short) 1370;
                                Object[] nameOut = new Object[1];
                                decryptString(nameIndex, (byte) (nameIndex & 0xe7), (short) 5825, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] paramTypes = new Class[1];
                                byte paramKey = (byte) -stringTable[1358];
                                Object[] paramOut = new Object[1];
                                decryptString((short) 1362, paramKey, (short) 1222, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                value = c.getMethod(methodName, paramTypes).invoke(target, callArgs);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -54: {
                            machine.intOperand = 2;
                            machine.execute(2);
                            machine.execute(3);
                            Class constructorOwner = (Class) machine.objectResult;
                            machine.execute(3);
                            machine.entryValue = constructorOwner.getDeclaredConstructor((Class[]) machine.objectResult);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -53:
                            machine.entryValue = byte[].class;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -52:
                            pc = 112;
                            break;
                        case -51:
                            pc = 109;
                            break;
                        case -50:
                            machine.execute(5);
                            if (machine.flag == 0) {
                                pc = 108;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -49:
                            pc = 317;
                            break;
                        case -48: {
                            machine.intOperand = 3;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            machine.execute(3);
                            Object firstArgument = machine.objectResult;
                            machine.execute(3);
                            Object secondArgument = machine.objectResult;
                            Object value;
                            try {
                                Object[] callArgs = {firstArgument, secondArgument};
                                Object[] classOut = new Object[1];
                                decryptString((short) 1357, commonKey, (short) 6294, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1375, (byte) 61, (short) 7226, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] paramTypes = new Class[2];
                                short firstSalt = (short) (tableLength | 0x150);
                                Object[] firstOut = new Object[1];
                                decryptString(commonIndex, commonKey, firstSalt, firstOut);
                                paramTypes[0] = Class.forName((String) firstOut[0]);
                                byte secondKey = (byte) -stringTable[1358];
                                Object[] secondOut = new Object[1];
                                decryptString((short) 1362, secondKey, (short) 1222, secondOut);
                                paramTypes[1] = Class.forName((String) secondOut[0]);
                                value = c.getMethod(methodName, paramTypes).invoke(target, callArgs);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -47: {
                            machine.intOperand = 3;
                            machine.execute(2);
                            machine.execute(3);
                            Class methodOwner = (Class) machine.objectResult;
                            machine.execute(3);
                            String methodName = (String) machine.objectResult;
                            machine.execute(3);
                            machine.entryValue = methodOwner.getMethod(methodName, (Class[]) machine.objectResult);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -46: {
                            Object[] outTmp = new Object[1];
                            decryptString(commonIndex, commonKey, commonSalt, outTmp);
                            machine.entryValue = Class.forName((String) outTmp[0]);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -45:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(16);
                            machine.entryValue = new Class[machine.flag];
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -44:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            machine.entryValue = Class.forName((String) machine.objectResult);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -43: {
                            machine.intOperand = 3;
                            machine.execute(2);
                            machine.execute(16);
                            int tableIndex = machine.flag;
                            machine.execute(16);
                            short tableKey = (short) machine.flag;
                            machine.execute(16);
                            short tableSalt = (short) machine.flag;
                            Object[] out = new Object[1];
                            decodeTableString(tableIndex, tableKey, tableSalt, out);
                            machine.entryValue = (String) out[0];
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -42:
                            machine.entryValue = scratchBytes;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -41:
                            machine.intOperand = blockSize;
                            machine.execute(11);
                            pc = nextPc;
                            break;
                        case -40: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(16);
                            int arrayLength = machine.flag;
                            short componentSalt = (short) (tableLength | 0x150);
                            Object[] out = new Object[1];
                            decryptString(commonIndex, commonKey, componentSalt, out);
                            machine.entryValue = Array.newInstance(Class.forName((String) out[0]), arrayLength);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -39:
                            machine.execute(7);
                            throw (Throwable) machine.objectResult;
                        case -38:
                            pc = 59;
                            break;
                        case -37:
                            pc = 57;
                            break;
                        case -36:
                            machine.execute(5);
                            if (machine.flag == 0) {
                                pc = 56;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -35: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            Object value;
                            try {
                                Object[] classOut = new Object[1];
                                decryptString((short) 1362, commonKey, (short) 3683, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1373, (byte) 59, (short) 6809, nameOut);
                                value = c.getMethod((String) nameOut[0]).invoke(target);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -34:
                            pc = 285;
                            break;
                        case -33: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            Object value;
                            try {
                                Object[] classOut = new Object[1];
                                decryptString(commonIndex, commonKey, commonSalt, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1375, (byte) 61, (short) 2184, nameOut);
                                value = c.getMethod((String) nameOut[0]).invoke(target);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -32: {
                            machine.intOperand = 3;
                            machine.execute(2);
                            machine.execute(3);
                            int[] sourceData = (int[]) machine.objectResult;
                            machine.execute(3);
                            String xorKey = (String) machine.objectResult;
                            machine.execute(16);
                            boolean isLongString = machine.flag != 0;
                            Object[] out = new Object[1];
                            decodeKeyedString(sourceData, xorKey, isLongString, out);
                            machine.entryValue = (String) out[0];
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -31:
                            machine.entryValue = "";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -30:
                            machine.entryValue = new int[]{};
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -29:
                            pc = 338;
                            break;
                        case -28: {
                            machine.intOperand = 2;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            machine.execute(3);
                            Object argument = machine.objectResult;
                            Object value;
                            try {
                                Object[] callArgs = {argument};
                                Object[] classOut = new Object[1];
                                decryptString(commonIndex, commonKey, commonSalt, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                byte nameKey = (byte) -stringTable[1331];
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1375, nameKey, (short) (nameKey | 0x1680), nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] paramTypes = new Class[1];
                                Object[] paramOut = new Object[1];
                                decryptString(commonIndex, commonKey, commonSalt, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                value = c.getMethod(methodName, paramTypes).invoke(target, callArgs);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -27: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            Object argument = machine.objectResult;
                            Object value;
                            try {
                                Object[] specArgs = {argument};
                                Object[] classOut = new Object[1];
                                decryptString(commonIndex, commonKey, commonSalt, classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                short nameIndex = (short) 1374;
                                Object[] nameOut = new Object[1];
                                decryptString(nameIndex, (byte) (nameIndex & 0xeb), (short) 1801, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] paramTypes = new Class[1];
                                short paramSalt = (short) (tableLength | 0x150);
                                Object[] paramOut = new Object[1];
                                decryptString(commonIndex, commonKey, paramSalt, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                value = c.getMethod(methodName, paramTypes).invoke(null, specArgs);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -26:
                            machine.entryValue = "doCipherOperate: secretKey == null, alias=";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -25:
                            pc = 370;
                            break;
                        case -24:
                            pc = 372;
                            break;
                        case -23:
                            machine.execute(31);
                            if (machine.flag == 0) {
                                pc = 36;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -22: {
                            machine.intOperand = 3;
                            machine.execute(2);
                            machine.execute(3);
                            KeyBackend backend = (KeyBackend) machine.objectResult;
                            machine.execute(3);
                            String encryptText = (String) machine.objectResult;
                            machine.execute(3);
                            machine.entryValue = backend.deriveSecretKey(encryptText, (String) machine.objectResult);
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -21:
                            pc = 292;
                            break;
                        case -20: {
                            machine.intOperand = 2;
                            machine.execute(2);
                            machine.execute(3);
                            String tag = (String) machine.objectResult;
                            machine.execute(3);
                            String msg = (String) machine.objectResult;
                            EngineLog.logErrorWithTag(tag, msg);
                            pc = nextPc;
                            break;
                        }
                        case -19:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            machine.entryValue = machine.objectResult.toString();
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -18:
                            machine.entryValue = ", compat=false";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -17: {
                            machine.intOperand = 2;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            machine.execute(16);
                            boolean flagArgument = machine.flag != 0;
                            Object value;
                            try {
                                Object[] classParam = {flagArgument};
                                Object[] classOut = new Object[1];
                                decryptString((short) 1358, commonKey, (short) (commonKey | 0x1401), classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                byte nameKey = (byte) stringTable[974];
                                short nameSalt = (short) stringTable[10];
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1375, nameKey, nameSalt, nameOut);
                                value = c.getMethod((String) nameOut[0], boolean.class).invoke(target, classParam);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -16:
                            pc = 288;
                            break;
                        case -15:
                            pc = 22;
                            break;
                        case -14:
                            pc = 20;
                            break;
                        case -13:
                            pc = 18;
                            break;
                        case -12:
                            machine.execute(5);
                            if (machine.flag == 0) {
                                pc = 17;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -11:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            machine.entryValue = ((KeyStoreManager) machine.objectResult).keyStore;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -10:
                            machine.entryValue = ", androidKeyStore=";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -9: {
                            machine.intOperand = 2;
                            machine.execute(2);
                            machine.execute(3);
                            Object target = machine.objectResult;
                            machine.execute(3);
                            Object argument = machine.objectResult;
                            Object value;
                            try {
                                Object[] encryptParam = {argument};
                                Object[] classOut = new Object[1];
                                decryptString((short) 1358, commonKey, (short) (commonKey | 0x1401), classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                byte nameKey = (byte) stringTable[974];
                                short nameSalt = (short) stringTable[10];
                                Object[] nameOut = new Object[1];
                                decryptString((short) 1375, nameKey, nameSalt, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] paramTypes = new Class[1];
                                Object[] paramOut = new Object[1];
                                decryptString(commonIndex, commonKey, commonSalt, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                value = c.getMethod(methodName, paramTypes).invoke(target, encryptParam);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -8: {
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            Object argument = machine.objectResult;
                            Object value;
                            try {
                                Object[] providerArray = {argument};
                                Object[] classOut = new Object[1];
                                decryptString((short) 1358, commonKey, (short) (commonKey | 0x1401), classOut);
                                Class<?> c = Class.forName((String) classOut[0]);
                                Class[] paramTypes = new Class[1];
                                Object[] paramOut = new Object[1];
                                decryptString(commonIndex, commonKey, commonSalt, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                value = c.getDeclaredConstructor(paramTypes).newInstance(providerArray);
                            } catch (Throwable throwable) {
                                // 抛出导致异常的真实错误
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw throwable;
                            }

                            machine.entryValue = value;
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        }
                        case -7:
                            machine.entryValue = "doCipherOperate: keyStoreApi is null, alias=";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -6:
                            machine.entryValue = "TaAdmin";
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -5:
                            pc = 29;
                            break;
                        case -4:
                            pc = 6;
                            break;
                        case -3:
                            machine.execute(31);
                            if (machine.flag == 0) {
                                pc = 5;
                            } else {
                                pc = nextPc;
                            }
                            break;
                        case -2:
                            machine.intOperand = 1;
                            machine.execute(2);
                            machine.execute(3);
                            machine.entryValue = ((KeyStoreManager) machine.objectResult).interpretKey();
                            machine.execute(4);
                            pc = nextPc;
                            break;
                        case -1:
                            pc = 279;
                            break;
                        default:
                            pc = nextPc;
                            break;
                    }
                } catch (Throwable throwable) {
                    // 按出错指令的位置选择异常处理入口，没有匹配时继续抛出
                    short throwableIndex = (short) 1362;
                    short throwableSalt = (short) 5810;
                    int handlerPc = 249;
                    Object[] typeOut = new Object[1];
                    decryptString(throwableIndex, commonKey, throwableSalt, typeOut);
                    boolean matched = Class.forName((String) typeOut[0]).isInstance(throwable)
                            && nextPc >= 29 && nextPc <= 37;
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 37 && nextPc <= 45;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 45 && nextPc <= 51;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 51 && nextPc <= 57;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 57 && nextPc <= 59;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 59 && nextPc <= 61;
                    }
                    if (!matched && nextPc >= 61 && nextPc <= 99) {
                        handlerPc = 51;
                        matched = true;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 61 && nextPc <= 103;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 103 && nextPc <= 109;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 109 && nextPc <= 112;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 112 && nextPc <= 114;
                    }
                    if (!matched && nextPc >= 114 && nextPc <= 137) {
                        handlerPc = 103;
                        matched = true;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 114 && nextPc <= 137;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 137 && nextPc <= 143;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 143 && nextPc <= 146;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 146 && nextPc <= 148;
                    }
                    if (!matched && nextPc >= 148 && nextPc <= 198) {
                        handlerPc = 137;
                        matched = true;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 148 && nextPc <= 200;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 200 && nextPc <= 206;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 206 && nextPc <= 209;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 209 && nextPc <= 211;
                    }
                    if (!matched && nextPc >= 211 && nextPc <= 249) {
                        handlerPc = 200;
                        matched = true;
                    }
                    if (!matched) {
                        Object[] out = new Object[1];
                        decryptString(throwableIndex, commonKey, throwableSalt, out);
                        matched = Class.forName((String) out[0]).isInstance(throwable)
                                && nextPc >= 211 && nextPc <= 249;
                    }
                    if (!matched) {
                        if (nextPc < 348 || nextPc > 351) {
                            throw throwable;
                        }
                        handlerPc = 346;
                    }
                    machine.entryValue = throwable;
                    machine.execute(29);
                    pc = handlerPc;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static final int stringSeed;

    private static byte[] cachedBytes;

    /**
     * Decodes the encoded opcode program and runs it on a {@link StackMachine}
     * until the program returns the key backend.
     */
    private synchronized KeyBackend interpretKey() {
        try {
            StackMachine machine = new StackMachine(this);
            byte programKey = (byte) stringTable[71];
            Object[] programOut = new Object[1];
            decryptString((short) 1133, programKey, (short) 1788, programOut);
            String program = (String) programOut[0];
            byte separatorKey = (byte) stringTable[10];
            Object[] separatorOut = new Object[1];
            decryptString((short) 1380, separatorKey, (short) (separatorKey | 0x16b2), separatorOut);
            String separator = (String) separatorOut[0];
            short typeIndex;
            byte typeKey;
            short typeSeed;
            Object[] items;
            try {
                Object[] splitArgs = {separator};
                typeIndex = (short) 1365;
                typeKey = (byte) 62;
                typeSeed = (short) 2199;
                Object[] targetNameOut = new Object[1];
                decryptString(typeIndex, typeKey, typeSeed, targetNameOut);
                Class<?> targetClass = Class.forName((String) targetNameOut[0]);
                byte methodKey = (byte) stringTable[8];
                Object[] methodNameOut = new Object[1];
                decryptString((short) 1376, methodKey, (short) 6802, methodNameOut);
                String methodName = (String) methodNameOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramTypeOut = new Object[1];
                // This uses the same index, key and seed as the class lookup above, so it resolves
                // the same name. That class is both the target and the single parameter type.
                decryptString(typeIndex, typeKey, typeSeed, paramTypeOut);
                paramTypes[0] = Class.forName((String) paramTypeOut[0]);
                // The invoked method must return an Object[], otherwise the cast fails. Each
                // element becomes one instruction.
                items = (Object[]) targetClass.getMethod(methodName, paramTypes).invoke(program, splitArgs);
            } catch (Throwable e) {
                // A reflective call wraps the invoked method's exception. Its cause is rethrown so
                // callers see that exception, and the throwable itself is rethrown when it has no
                // cause.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Convert every program item into an integer opcode.
            int[] codes = new int[items.length];
            for (int index = 0; index < items.length; index++) {
                Object item = items[index];
                short converterIndex;
                Object converted;
                try {
                    Object[] convertArgs = {item};
                    converterIndex = (short) 1364;
                    short converterSeed = (short) (stringSeed | 0x1a10);
                    Object[] converterNameOut = new Object[1];
                    decryptString(converterIndex, typeKey, converterSeed, converterNameOut);
                    Class<?> converterClass = Class.forName((String) converterNameOut[0]);
                    short convertIndex = (short) 1374;
                    Object[] convertNameOut = new Object[1];
                    // The key comes from the index: 1374 & 0xeb is 74.
                    decryptString(convertIndex, (byte) (convertIndex & 0xeb), (short) 1801, convertNameOut);
                    String convertName = (String) convertNameOut[0];
                    Class[] convertTypes = new Class[1];
                    Object[] paramTypeOut = new Object[1];
                    decryptString(typeIndex, typeKey, typeSeed, paramTypeOut);
                    convertTypes[0] = Class.forName((String) paramTypeOut[0]);
                    converted = converterClass.getMethod(convertName, convertTypes).invoke(null, convertArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int code;
                try {
                    short converterSeed = (short) (stringSeed | 0x1a10);
                    Object[] converterNameOut = new Object[1];
                    decryptString(converterIndex, typeKey, converterSeed, converterNameOut);
                    Class<?> converterClass = Class.forName((String) converterNameOut[0]);
                    Object[] valueNameOut = new Object[1];
                    decryptString((short) 1373, (byte) 61, (short) 1795, valueNameOut);
                    // The no-argument method runs on the converted item and its result is unboxed.
                    // A null result would throw here.
                    code = (Integer) converterClass.getMethod((String) valueNameOut[0], null).invoke(converted, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                codes[index] = code;
            }
            int pc = 0;
            while (true) {
                // next is taken before execute so the handler range test uses it. A failure while
                // running codes[58] gives next 59 and is caught; one in codes[65] gives 66 and is
                // not.
                int next = pc + 1;
                try {
                    int op = machine.execute(codes[pc]);
                    // This is the target when op -3 continues with a zero flag. Every other branch
                    // sets pc again or falls through to pc = next.
                    pc = 5;
                    jumpAway: {
                        advance: {
                            pushRegister: {
                                // Exits from this switch: a plain break pushes pushed through op
                                // 4, break pushRegister pushes register through op 11, break
                                // advance goes to next, and break jumpAway goes to 34. A continue
                                // has already set pc.
                                switch (op) {
                                    case -37:
                                        pc = 70;
                                        continue;
                                    case -36:
                                        {
                                            machine.execute(24);
                                            switch (machine.flag) {
                                                case 0:
                                                    pc = 1;
                                                    continue;
                                                default:
                                                    pc = 57;
                                                    continue;
                                            }
                                        }
                                    case -35:
                                        pc = 65;
                                        continue;
                                    case -34:
                                        {
                                            machine.execute(24);
                                            if (machine.flag != 17) {
                                                pc = 9;
                                                continue;
                                            }
                                            break jumpAway;
                                        }
                                    case -33:
                                        pc = 9;
                                        continue;
                                    case -32:
                                        break jumpAway;
                                    case -31:
                                        {
                                            machine.execute(5);
                                            if (machine.flag == 0) {
                                                pc = 64;
                                                continue;
                                            }
                                            break advance;
                                        }
                                    case -30:
                                        {
                                            // register holds how many operands op 2 takes. One pop
                                            // through op 3 follows for each.
                                            machine.register = 1;
                                            machine.execute(2);
                                            machine.execute(3);
                                            // The value comes from superHashCode of the popped
                                            // manager and is pushed as an integer.
                                            machine.register = ((KeyStoreManager) machine.popped).superHashCode();
                                            break pushRegister;
                                        }
                                    case -29:
                                        {
                                            machine.execute(7);
                                            // If next is inside 59 to 65, this throw is caught
                                            // below and routed to 56.
                                            throw (Throwable) machine.popped;
                                        }
                                    case -28:
                                        pc = 71;
                                        continue;
                                    case -27:
                                        pc = 73;
                                        continue;
                                    case -26:
                                        {
                                            machine.execute(21);
                                            if (machine.flag == 0) {
                                                pc = 55;
                                                continue;
                                            }
                                            break advance;
                                        }
                                    case -25:
                                        {
                                            machine.register = 1;
                                            machine.execute(2);
                                            machine.execute(16);
                                            // The flag left by op 16 is kept in a static field,
                                            // shared by every instance, and read back by op -19.
                                            savedRegB = machine.flag;
                                            break advance;
                                        }
                                    case -24:
                                        machine.register = savedRegA;
                                        break pushRegister;
                                    case -23:
                                        pc = 6;
                                        continue;
                                    case -22:
                                        pc = 45;
                                        continue;
                                    case -21:
                                        {
                                            machine.execute(18);
                                            if (machine.flag == 0) {
                                                pc = 44;
                                                continue;
                                            }
                                            break advance;
                                        }
                                    case -20:
                                        {
                                            machine.register = 1;
                                            machine.execute(2);
                                            machine.execute(16);
                                            // Op -24 reads this value back.
                                            savedRegA = machine.flag;
                                            break advance;
                                        }
                                    case -19:
                                        machine.register = savedRegB;
                                        break pushRegister;
                                    case -18:
                                        pc = 46;
                                        continue;
                                    case -17:
                                        {
                                            machine.execute(7);
                                            // This is the only normal exit. The popped value must
                                            // be a KeyBackend.
                                            return (KeyBackend) machine.popped;
                                        }
                                    case -16:
                                        pc = 30;
                                        continue;
                                    case -15:
                                        {
                                            machine.register = 2;
                                            machine.execute(2);
                                            machine.execute(3);
                                            // The first pop is the manager and the second is the
                                            // key stored into its cachedKey.
                                            KeyStoreManager keyStoreManager = (KeyStoreManager) machine.popped;
                                            machine.execute(3);
                                            keyStoreManager.cachedKey = (KeyBackend) machine.popped;
                                            break advance;
                                        }
                                    case -14:
                                        {
                                            machine.register = 1;
                                            machine.execute(2);
                                            machine.execute(3);
                                            KeyStore store = (KeyStore) machine.popped;
                                            // The store popped here is wrapped and left in pushed,
                                            // and op 4 pushes it.
                                            machine.pushed = new KeyStoreAdapter(store);
                                            break;
                                        }
                                    case -13:
                                        {
                                            machine.register = 2;
                                            machine.execute(2);
                                            machine.execute(3);
                                            // The first pop is the log tag and the second is the
                                            // message.
                                            String tag = (String) machine.popped;
                                            machine.execute(3);
                                            EngineLog.logInfo(tag, (String) machine.popped);
                                            break advance;
                                        }
                                    case -12:
                                        machine.pushed = "use android key store";
                                        break;
                                    case -11:
                                        machine.pushed = "TaAdmin";
                                        break;
                                    case -10:
                                        pc = 24;
                                        continue;
                                    case -9:
                                        pc = 14;
                                        continue;
                                    case -8:
                                        {
                                            machine.execute(5);
                                            if (machine.flag == 0) {
                                                pc = 13;
                                                continue;
                                            }
                                            break advance;
                                        }
                                    case -7:
                                        {
                                            machine.register = 1;
                                            machine.execute(2);
                                            machine.execute(3);
                                            machine.pushed = ((KeyStoreManager) machine.popped).keyStore;
                                            break;
                                        }
                                    case -6:
                                        pc = 32;
                                        continue;
                                    case -5:
                                        pc = 66;
                                        continue;
                                    case -4:
                                        pc = 68;
                                        continue;
                                    case -3:
                                        {
                                            machine.execute(5);
                                            if (machine.flag == 0) {
                                                continue;
                                            }
                                            break advance;
                                        }
                                    case -2:
                                        {
                                            machine.register = 1;
                                            machine.execute(2);
                                            machine.execute(3);
                                            machine.pushed = ((KeyStoreManager) machine.popped).cachedKey;
                                            break;
                                        }
                                    case -1:
                                        pc = 27;
                                        continue;
                                    // Non-negative results and unlisted codes have no extra work
                                    // and just move to the next instruction.
                                    default:
                                        break advance;
                                }
                                // push the object result
                                machine.execute(4);
                                break advance;
                            }
                            // push the integer register
                            machine.execute(11);
                        }
                        pc = next;
                        continue;
                    }
                    // Op -32, and op -34 when the flag is 17, continue at instruction 34.
                    pc = 34;
                } catch (Throwable e) {
                    // only instructions 59..65 are guarded by the handler at 56
                    if (next < 59 || next > 65) {
                        throw e;
                    }
                    pc = 56;
                    machine.pushed = e;
                    machine.execute(29);
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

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
                                                stack.entryValue = ((KeyStoreManager) stack.objectResult).interpretKey();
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

  /**
   * Bound to the main looper, so the callback always runs on the main thread, whichever thread
   * posts the message.
   */
  private Handler callbackHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      if (callback != null) {
        // A non-null obj marks a failure and must be a Throwable, or the cast throws; otherwise
        // arg1 carries the result.
        if (msg.obj != null) {
          // Every failure reaches the callback with code 0; only the message text tells failures
          // apart.
          callback.error(0, ((Throwable) msg.obj).getMessage());
        } else {
          callback.result(msg.arg1);
        }
      }
    }
  };

  /**
   * Decodes an opcode list, then runs it on a ByteCodeInterpreter; the only normal exit is the -10
   * case, and every failure leaves through sneakyThrow.
   */
  public final Certificate loadCertificate(String alias) {
    try {
      ByteCodeInterpreter interpreter = new ByteCodeInterpreter(this, alias);
      byte textKey = (byte) stringTable[71];
      Object[] textOut = new Object[1];
      // textKey is a signed byte, so a negative key sign-extends and the offset comes out
      // negative; a key of 5 gives 0x3ad, which is 941.
      decryptString((short) 1154, textKey, (short) (textKey | 0x3a8), textOut);
      String encodedOps = (String) textOut[0];
      byte argumentKey = (byte) stringTable[10];
      Object[] argumentOut = new Object[1];
      decryptString((short) 1380, argumentKey, (short) (argumentKey | 0x16b2), argumentOut);
      String argument = (String) argumentOut[0];
      short typeIndex;
      byte commonKey;
      short typeOffset;
      Object[] tokens;
      // Turn the encoded text into an array of tokens through reflection.
      try {
        Object[] invokeArgs = {argument};
        typeIndex = (short) 1365;
        commonKey = (byte) 62;
        typeOffset = (short) 2199;
        Object[] classNameOut = new Object[1];
        decryptString(typeIndex, commonKey, typeOffset, classNameOut);
        Class<?> targetClass = Class.forName((String) classNameOut[0]);
        byte methodKey = (byte) stringTable[8];
        Object[] methodNameOut = new Object[1];
        decryptString((short) 1376, methodKey, (short) 6802, methodNameOut);
        String methodName = (String) methodNameOut[0];
        Class[] paramTypes = new Class[1];
        Object[] paramTypeOut = new Object[1];
        decryptString(typeIndex, commonKey, typeOffset, paramTypeOut);
        paramTypes[0] = Class.forName((String) paramTypeOut[0]);
        // The method is invoked on encodedOps itself, with argument as its only parameter, and the
        // result must be an Object[].
        tokens = (Object[]) targetClass.getMethod(methodName, paramTypes).invoke(encodedOps, invokeArgs);
      } catch (Throwable e) {
        // Reflective calls wrap the thrown exception, so its cause is rethrown to surface the real
        // failure; any other throwable that has a cause is unwrapped the same way.
        Throwable cause = e.getCause();
        if (cause != null) {
          throw cause;
        }
        throw e;
      }
      // Convert every token into an int opcode.
      int[] opcodes = new int[tokens.length];
      for (int index = 0; index < tokens.length; index++) {
        Object token = tokens[index];
        short wrapperIndex;
        Object boxed;
        try {
          Object[] invokeArgs = {token};
          wrapperIndex = (short) 1364;
          short wrapperOffset = (short) (stringSeed | 0x1a10);
          Object[] classNameOut = new Object[1];
          decryptString(wrapperIndex, commonKey, wrapperOffset, classNameOut);
          Class<?> wrapperClass = Class.forName((String) classNameOut[0]);
          short parseIndex = (short) 1374;
          Object[] methodNameOut = new Object[1];
          // 1374 & 0xeb keeps the low bits 0x4a, so the key passed is 74.
          decryptString(parseIndex, (byte) (parseIndex & 0xeb), (short) 1801, methodNameOut);
          String parseMethodName = (String) methodNameOut[0];
          Class[] paramTypes = new Class[1];
          Object[] paramTypeOut = new Object[1];
          // Reuses typeIndex, commonKey and typeOffset from the block above, which either assigns
          // all three or throws, so they are always set here.
          decryptString(typeIndex, commonKey, typeOffset, paramTypeOut);
          paramTypes[0] = Class.forName((String) paramTypeOut[0]);
          boxed = wrapperClass.getMethod(parseMethodName, paramTypes).invoke(null, invokeArgs);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        int value;
        try {
          short wrapperOffset = (short) (stringSeed | 0x1a10);
          Object[] classNameOut = new Object[1];
          decryptString(wrapperIndex, commonKey, wrapperOffset, classNameOut);
          Class<?> wrapperClass = Class.forName((String) classNameOut[0]);
          Object[] methodNameOut = new Object[1];
          decryptString((short) 1373, (byte) 61, (short) 1795, methodNameOut);
          // A null argument list makes this a no-argument call, and the result is unboxed through
          // an Integer cast.
          value = (Integer) wrapperClass.getMethod((String) methodNameOut[0], null).invoke(boxed, null);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        opcodes[index] = value;
      }
      // Run the opcodes; jumps set the program counter directly.
      int pc = 0;
      while (true) {
        // next is fixed before the opcode runs, so the catch below can tell which position failed.
        int next = pc + 1;
        try {
          // Negative results either jump by setting pc or run a host-side action; any other value
          // falls through to pc = next.
          switch (interpreter.execute(opcodes[pc])) {
            case -28:
              pc = 62;
              continue;
            case -27:
              {
                interpreter.execute(24);
                switch (interpreter.flag) {
                  case 0:
                    pc = 19;
                    continue;
                  default:
                    pc = 32;
                    continue;
                }
              }
            case -26:
              pc = 57;
              continue;
            case -25:
              {
                interpreter.execute(24);
                int selector = interpreter.flag;
                // Only 52 jumps to 8; every other selector, 27 included, goes to 45.
                if (selector != 27 && selector == 52) {
                  pc = 8;
                  continue;
                }
                pc = 45;
                continue;
              }
            case -24:
              pc = 6;
              continue;
            case -23:
              pc = 56;
              continue;
            case -22:
              {
                interpreter.execute(21);
                if (interpreter.flag == 0) {
                  pc = 55;
                  continue;
                }
                // A nonzero flag falls through to the following opcode instead of jumping.
                break;
              }
            case -21:
              {
                interpreter.intOperand = 1;
                interpreter.execute(2);
                interpreter.execute(16);
                // Stored in a static field, so it outlives this call and is shared with
                // isKeyPairPresent.
                savedRegB = interpreter.flag;
                break;
              }
            case -20:
              {
                interpreter.intOperand = savedRegA;
                interpreter.execute(11);
                break;
              }
            case -19:
              pc = 17;
              continue;
            case -18:
              pc = 44;
              continue;
            case -17:
              {
                interpreter.execute(18);
                if (interpreter.flag == 0) {
                  pc = 43;
                  continue;
                }
                break;
              }
            case -16:
              {
                interpreter.execute(7);
                throw (Throwable) interpreter.objectResult;
              }
            case -15:
              pc = 63;
              continue;
            case -14:
              pc = 65;
              continue;
            case -13:
              {
                interpreter.execute(18);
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
                savedRegA = interpreter.flag;
                break;
              }
            case -11:
              {
                interpreter.intOperand = savedRegB;
                interpreter.execute(11);
                break;
              }
            case -10:
              {
                interpreter.execute(7);
                return (Certificate) interpreter.objectResult;
              }
            case -9:
              pc = 1;
              continue;
            case -8:
              pc = 21;
              continue;
            case -7:
              {
                interpreter.intOperand = 2;
                interpreter.execute(2);
                interpreter.execute(3);
                KeyBackend backend = (KeyBackend) interpreter.objectResult;
                interpreter.execute(3);
                // The certificate returned by the backend is handed back to the interpreter
                // through entryValue before opcode 4 runs.
                interpreter.entryValue = backend.getCertificate((String) interpreter.objectResult);
                interpreter.execute(4);
                break;
              }
            case -6:
              pc = 35;
              continue;
            case -5:
              pc = 58;
              continue;
            case -4:
              pc = 60;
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
          // Only failures whose next position is 33 to 35 are handled; they store the exception,
          // run opcode 29 and resume at 31. Any other failure propagates.
          if (next < 33 || next > 35) {
            throw e;
          }
          interpreter.entryValue = e;
          interpreter.execute(29);
          pc = 31;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Same decode-and-run scheme as loadCertificate, with its own opcode list; the result is the
   * flag left by opcode 63, with any nonzero value meaning true.
   */
  public final boolean isKeyPairPresent() {
    try {
      ByteCodeInterpreter interpreter = new ByteCodeInterpreter(this);
      // Unlike loadCertificate, the text index depends on stringSeed; the OR only sets bits, so
      // 0x340 is always present in the low 16 bits.
      short textIndex = (short) (stringSeed | 0x340);
      byte textKey = (byte) stringTable[71];
      Object[] textOut = new Object[1];
      decryptString(textIndex, textKey, (short) (textKey | 0x882), textOut);
      String encodedOps = (String) textOut[0];
      byte argumentKey = (byte) stringTable[10];
      Object[] argumentOut = new Object[1];
      decryptString((short) 1380, argumentKey, (short) (argumentKey | 0x16b2), argumentOut);
      String argument = (String) argumentOut[0];
      short typeIndex;
      byte commonKey;
      short typeOffset;
      Object[] tokens;
      // Turn the encoded text into an array of tokens through reflection.
      try {
        Object[] invokeArgs = {argument};
        typeIndex = (short) 1365;
        commonKey = (byte) 62;
        typeOffset = (short) 2199;
        Object[] classNameOut = new Object[1];
        decryptString(typeIndex, commonKey, typeOffset, classNameOut);
        Class<?> targetClass = Class.forName((String) classNameOut[0]);
        byte methodKey = (byte) stringTable[8];
        Object[] methodNameOut = new Object[1];
        decryptString((short) 1376, methodKey, (short) 6802, methodNameOut);
        String methodName = (String) methodNameOut[0];
        Class[] paramTypes = new Class[1];
        Object[] paramTypeOut = new Object[1];
        decryptString(typeIndex, commonKey, typeOffset, paramTypeOut);
        paramTypes[0] = Class.forName((String) paramTypeOut[0]);
        tokens = (Object[]) targetClass.getMethod(methodName, paramTypes).invoke(encodedOps, invokeArgs);
      } catch (Throwable e) {
        Throwable cause = e.getCause();
        if (cause != null) {
          throw cause;
        }
        throw e;
      }
      // Convert every token into an int opcode.
      int[] opcodes = new int[tokens.length];
      for (int index = 0; index < tokens.length; index++) {
        Object token = tokens[index];
        short wrapperIndex;
        Object boxed;
        try {
          Object[] invokeArgs = {token};
          wrapperIndex = (short) 1364;
          short wrapperOffset = (short) (stringSeed | 0x1a10);
          Object[] classNameOut = new Object[1];
          decryptString(wrapperIndex, commonKey, wrapperOffset, classNameOut);
          Class<?> wrapperClass = Class.forName((String) classNameOut[0]);
          short parseIndex = (short) 1374;
          Object[] methodNameOut = new Object[1];
          decryptString(parseIndex, (byte) (parseIndex & 0xeb), (short) 1801, methodNameOut);
          String parseMethodName = (String) methodNameOut[0];
          Class[] paramTypes = new Class[1];
          Object[] paramTypeOut = new Object[1];
          decryptString(typeIndex, commonKey, typeOffset, paramTypeOut);
          paramTypes[0] = Class.forName((String) paramTypeOut[0]);
          boxed = wrapperClass.getMethod(parseMethodName, paramTypes).invoke(null, invokeArgs);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        int value;
        try {
          short wrapperOffset = (short) (stringSeed | 0x1a10);
          Object[] classNameOut = new Object[1];
          decryptString(wrapperIndex, commonKey, wrapperOffset, classNameOut);
          Class<?> wrapperClass = Class.forName((String) classNameOut[0]);
          Object[] methodNameOut = new Object[1];
          decryptString((short) 1373, (byte) 61, (short) 1795, methodNameOut);
          value = (Integer) wrapperClass.getMethod((String) methodNameOut[0], null).invoke(boxed, null);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        opcodes[index] = value;
      }
      // Run the opcodes; jumps set the program counter directly.
      int pc = 0;
      while (true) {
        // Fixed before execution, because the catch below may replace it with a handler position.
        int next = pc + 1;
        try {
          switch (interpreter.execute(opcodes[pc])) {
            case -46:
              pc = 107;
              continue;
            case -45:
              {
                interpreter.execute(24);
                switch (interpreter.flag) {
                  case 1:
                    pc = 91;
                    continue;
                  default:
                    pc = 35;
                    continue;
                }
              }
            case -44:
              pc = 102;
              continue;
            case -43:
              {
                interpreter.execute(24);
                int selector = interpreter.flag;
                if (selector != 41 && selector == 60) {
                  pc = 41;
                  continue;
                }
                pc = 88;
                continue;
              }
            case -42:
              pc = 17;
              continue;
            case -41:
              pc = 101;
              continue;
            case -40:
              {
                interpreter.execute(18);
                if (interpreter.flag == 0) {
                  pc = 100;
                  continue;
                }
                break;
              }
            case -39:
              pc = 103;
              continue;
            case -38:
              pc = 105;
              continue;
            case -37:
              {
                interpreter.execute(21);
                if (interpreter.flag == 0) {
                  pc = 86;
                  continue;
                }
                break;
              }
            case -36:
              pc = 48;
              continue;
            case -35:
              pc = 76;
              continue;
            case -34:
              {
                interpreter.execute(21);
                if (interpreter.flag == 0) {
                  pc = 75;
                  continue;
                }
                break;
              }
            case -33:
              {
                interpreter.intOperand = 1;
                interpreter.execute(2);
                interpreter.execute(16);
                savedRegB = interpreter.flag;
                break;
              }
            case -32:
              {
                interpreter.intOperand = savedRegA;
                interpreter.execute(11);
                break;
              }
            case -31:
              {
                interpreter.execute(31);
                if (interpreter.flag == 0) {
                  pc = 67;
                  continue;
                }
                break;
              }
            case -30:
              {
                interpreter.execute(7);
                throw (Throwable) interpreter.objectResult;
              }
            case -29:
              pc = 1;
              continue;
            case -28:
              pc = 61;
              continue;
            case -27:
              {
                interpreter.execute(18);
                if (interpreter.flag == 0) {
                  pc = 59;
                  continue;
                }
                break;
              }
            case -26:
              {
                interpreter.intOperand = 1;
                interpreter.execute(2);
                interpreter.execute(16);
                savedRegA = interpreter.flag;
                break;
              }
            case -25:
              {
                interpreter.intOperand = savedRegB;
                interpreter.execute(11);
                break;
              }
            case -24:
              {
                interpreter.execute(63);
                // This is the only normal exit from the method.
                return interpreter.flag != 0;
              }
            case -23:
              pc = 50;
              continue;
            case -22:
              pc = 77;
              continue;
            case -21:
              {
                interpreter.intOperand = 2;
                interpreter.execute(2);
                interpreter.execute(3);
                String tag = (String) interpreter.objectResult;
                interpreter.execute(3);
                // The first value popped is the tag and the second is the message, so the push
                // order must be the reverse.
                EngineLog.logInfo(tag, (String) interpreter.objectResult);
                break;
              }
            case -20:
              {
                // Literal operands are passed to the interpreter as-is through entryValue and
                // opcode 4.
                interpreter.entryValue = "delete key pair";
                interpreter.execute(4);
                break;
              }
            case -19:
              {
                interpreter.entryValue = "TaAdmin";
                interpreter.execute(4);
                break;
              }
            case -18:
              pc = 35;
              continue;
            case -17:
              {
                interpreter.intOperand = 2;
                interpreter.execute(2);
                interpreter.execute(3);
                KeyStoreManager manager = (KeyStoreManager) interpreter.objectResult;
                interpreter.execute(3);
                // The manager is popped before its argument, so the argument has to be pushed
                // first.
                manager.initKeyStore((String) interpreter.objectResult);
                break;
              }
            case -16:
              pc = 43;
              continue;
            case -15:
              pc = 26;
              continue;
            case -14:
              pc = 24;
              continue;
            case -13:
              {
                interpreter.execute(18);
                if (interpreter.flag == 0) {
                  pc = 23;
                  continue;
                }
                break;
              }
            case -12:
              {
                interpreter.intOperand = 2;
                interpreter.execute(2);
                interpreter.execute(3);
                KeyBackend backend = (KeyBackend) interpreter.objectResult;
                interpreter.execute(3);
                // The boolean goes back to the interpreter as 1 or 0 through intOperand and opcode
                // 11.
                interpreter.intOperand = backend.containsKey((String) interpreter.objectResult) ? 1 : 0;
                interpreter.execute(11);
                break;
              }
            case -11:
              pc = 108;
              continue;
            case -10:
              pc = 110;
              continue;
            case -9:
              {
                interpreter.execute(18);
                if (interpreter.flag == 0) {
                  pc = 16;
                  continue;
                }
                break;
              }
            case -8:
              {
                interpreter.intOperand = 2;
                interpreter.execute(2);
                interpreter.execute(3);
                KeyBackend backend = (KeyBackend) interpreter.objectResult;
                interpreter.execute(3);
                // Same 1 or 0 encoding as the containsKey case, using the backend's hasKeyEntry
                // test.
                interpreter.intOperand = backend.hasKeyEntry((String) interpreter.objectResult) ? 1 : 0;
                interpreter.execute(11);
                break;
              }
            case -7:
              {
                // Passed unchanged as an operand; it is never read in this method.
                interpreter.entryValue = "BAo0O01I532oil";
                interpreter.execute(4);
                break;
              }
            case -6:
              pc = 68;
              continue;
            case -5:
              pc = 8;
              continue;
            case -4:
              pc = 6;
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
                interpreter.entryValue = ((KeyStoreManager) interpreter.objectResult).interpretKey();
                interpreter.execute(4);
                break;
              }
            case -1:
              pc = 37;
              continue;
            default:
              break;
          }
        } catch (Throwable e) {
          // Map the failing position to its handler, or rethrow when none covers it.
          Object[] classNameOut = new Object[1];
          // Only the 26 to 30 range also depends on the exception's type; a failure there of
          // another type matches neither of the other ranges and is rethrown.
          decryptString((short) 1350, commonKey, (short) 7213, classNameOut);
          if (Class.forName((String) classNameOut[0]).isInstance(e) && next >= 26 && next <= 30) {
            next = 30;
          } else if (next >= 63 && next <= 68) {
            // Any throwable from positions 63 to 68 resumes at 60.
            next = 60;
          } else {
            if (next < 89 || next > 91) {
              throw e;
            }
            // Positions 89 to 91 resume at 87; everything outside the three ranges propagates.
            next = 87;
          }
          // The exception is handed to the interpreter before opcode 29 runs, so the handler code
          // at the new position can use it.
          interpreter.entryValue = e;
          interpreter.execute(29);
        }
        // Runs after both the normal path and a handled failure, so a remapped next is where
        // execution resumes.
        pc = next;
      }
    } catch (Throwable thrown) {
      // Checked and unchecked failures alike leave through sneakyThrow, so the method declares no
      // checked exceptions.
      throw sneakyThrow(thrown);
    }
  }

    public static final byte[] CONSTANT_TABLE = null;

    public static final int DECODE_SEED;

    // Values handed to and taken from the interpreter while a program runs
    static int firstGuard;

    static int secondGuard;

    private static byte[] byteCache;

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
                                // Reads one value, which must be a KeyStoreManager. Its interpretKey
                                // result is handed back through objectInput and execute(4).
                                interpreter.objectInput = ((KeyStoreManager) interpreter.objectOutput).interpretKey();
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
                                    interpreter.objectInput = ((KeyStoreManager) interpreter.objectOutput).interpretKey();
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
                            interpreter.objectInput = ((KeyStoreManager) interpreter.objectOutput).interpretKey();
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

    public static final int codeSeed;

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
                                ((KeyStoreManager) interpreter.objectResult).genWrapKeyPair();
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

    public static final byte[] SEED_TABLE = null;

    public static final int SEED;

    static int primaryCounter;

    static int secondaryCounter;

    private static byte[] bytecode;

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
                            interpreter.objectRegister = ((KeyStoreManager) interpreter.objectOperand).interpretKey();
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
                                interpreter.objectRegister = ((KeyStoreManager) interpreter.objectOperand).interpretKey();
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

    private static byte[] encodedStrings;

    public static final byte[] STRING_KEYS = null;

    public static final int KEY_MASK;

    /**
     * These are static, so a value written by one call is seen by every instance and by later
     * calls of either method.
     */
    static int seedValue;

    static int seedState;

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

    public static final byte[] DECODE_TABLE = null;

    /**
     * Static, so shared by every instance and every call. Instructions store into these from flag
     * and push them back through execute(11), so concurrent calls on any instance see each other's
     * values.
     */
    static int lhUpper;

    static int lhLower;

    private static byte[] __keystreamBuf;

    KeyStoreConfig keyStoreConfig;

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

    public static final byte[] CODE_TABLE = null;

    public static final int CODE_SEED;

    EngineLog engineLog;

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
                                frame.objectArg = ((KeyStoreManager) frame.objectValue).interpretKey();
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
                                    frame.objectArg = ((KeyStoreManager) frame.objectValue).interpretKey();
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
     * Returns the byte[] the frame holds at code -5. The data work is done by runScript under
     * code -2.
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
                                // The int returned by superHashCode is pushed into the frame with
                                // opcode 11.
                                frame.intArg = ((KeyStoreManager) frame.objectValue).superHashCode();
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
                                // order to runScript.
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
                                // The result of runScript is stored back into the frame
                                // through objectArg and opcode 4.
                                frame.objectArg = manager.runScript(alias, input, secret, frame.intValue);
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

  SessionStore sessionStore;

  /**
   * 密钥协商
   * @param myPrivateKey     本端私钥
   * @param remotePublicKey  对端公钥
   * @return 协商后的密钥
   */
  public final byte[] deriveSecret(PrivateKey myPrivateKey, PublicKey remotePublicKey) {
    try {
      // The -7 case casts three successive execute(3) results to KeyEngine, PrivateKey and
      // PublicKey, in that order. If the program or these constructor arguments are reordered,
      // those casts fail with ClassCastException.
      StackMachine machine = new StackMachine(this, myPrivateKey, remotePublicKey);
      byte programKey = (byte) stringTable[71];
      Object[] programOut = new Object[1];
      // The program index differs between deriveSecret and generateKeyPair, while the argument
      // decode on the next lines is the same in both.
      decryptString((short) 1157, programKey, (short) 5754, programOut);
      String program = (String) programOut[0];
      byte argumentKey = (byte) stringTable[10];
      Object[] argumentOut = new Object[1];
      // The offset is argumentKey | 0x16b2, so changing stringTable[10] moves both the key and the
      // offset.
      decryptString((short) 1380, argumentKey, (short) (argumentKey | 0x16b2), argumentOut);
      String programArgument = (String) argumentOut[0];
      short textTypeIndex;
      byte textTypeKey;
      short textTypeOffset;
      Object[] tokens;
      // Splits the decoded program into its tokens by reflection
      try {
        Object[] callArgs = {programArgument};
        textTypeIndex = (short) 1365;
        textTypeKey = (byte) 62;
        textTypeOffset = (short) 2199;
        Object[] typeOut = new Object[1];
        decryptString(textTypeIndex, textTypeKey, textTypeOffset, typeOut);
        Class<?> textType = Class.forName((String) typeOut[0]);
        byte methodKey = (byte) stringTable[8];
        Object[] methodOut = new Object[1];
        decryptString((short) 1376, methodKey, (short) 6802, methodOut);
        String methodName = (String) methodOut[0];
        Class[] paramTypes = new Class[1];
        Object[] paramOut = new Object[1];
        // This uses the same index, key and offset as the receiver type decoded above, so the
        // split method is looked up with a parameter of the receiver's own type.
        decryptString(textTypeIndex, textTypeKey, textTypeOffset, paramOut);
        paramTypes[0] = Class.forName((String) paramOut[0]);
        tokens = (Object[]) textType.getMethod(methodName, paramTypes).invoke(program, callArgs);
      } catch (Throwable e) {
        // Method.invoke wraps the target's exception, so the cause is rethrown to surface the real
        // failure. A throwable with no cause, such as one from the lookup itself, is rethrown
        // unchanged.
        Throwable cause = e.getCause();
        if (cause != null) {
          throw cause;
        }
        throw e;
      }
      // Converts every token into an opcode
      int[] opcodes = new int[tokens.length];
      for (int i = 0; i < tokens.length; i++) {
        Object token = tokens[i];
        short numberTypeIndex;
        Object number;
        try {
          Object[] callArgs = {token};
          numberTypeIndex = (short) 1364;
          // The offset depends on tableLength, so tableLength must be set before the first call.
          short numberTypeOffset = (short) (tableLength | 0x1a10);
          Object[] typeOut = new Object[1];
          // textTypeKey is assigned only inside the first try, which compiles because that catch
          // always throws.
          decryptString(numberTypeIndex, textTypeKey, numberTypeOffset, typeOut);
          Class<?> numberType = Class.forName((String) typeOut[0]);
          short parseIndex = (short) 1374;
          Object[] methodOut = new Object[1];
          // The key comes from the index: 1374 & 0xeb is 0x55e & 0xeb, which is 0x4a, or 74.
          decryptString(parseIndex, (byte) (parseIndex & 0xeb), (short) 1801, methodOut);
          String methodName = (String) methodOut[0];
          Class[] paramTypes = new Class[1];
          Object[] paramOut = new Object[1];
          decryptString(textTypeIndex, textTypeKey, textTypeOffset, paramOut);
          paramTypes[0] = Class.forName((String) paramOut[0]);
          // This is a static call, so the receiver is null. A token that the method rejects aborts
          // the whole call here, before the machine runs.
          number = numberType.getMethod(methodName, paramTypes).invoke(null, callArgs);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        int intValue;
        try {
          short numberTypeOffset = (short) (tableLength | 0x1a10);
          Object[] typeOut = new Object[1];
          decryptString(numberTypeIndex, textTypeKey, numberTypeOffset, typeOut);
          Class<?> numberType = Class.forName((String) typeOut[0]);
          Object[] methodOut = new Object[1];
          decryptString((short) 1373, (byte) 61, (short) 1795, methodOut);
          // The result is cast to Integer and unboxed, so the no-argument method must return an
          // int or an Integer.
          intValue = (Integer) numberType.getMethod((String) methodOut[0], null).invoke(number, null);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        opcodes[i] = intValue;
      }
      // Runs the opcodes on the stack machine
      int pc = 0;
      while (true) {
        // next is taken before execute, so the catch can use pc + 1 to locate the failing
        // instruction even when a case never updates pc.
        int next = pc + 1;
        try {
          // A break dispatch lands on pc = 6, while a plain break out of the switch (from -28 or
          // -24) lands on pc = 8.
          dispatch: {
            switch (machine.execute(opcodes[pc])) {
              case -29:
                pc = 61;
                continue;
              case -28:
                {
                  machine.execute(24);
                  // Only a result of 0 leaves through dispatch to 6. Any other value falls through
                  // to 8.
                  switch (machine.intResult) {
                    case 0:
                      break dispatch;
                    default:
                      break;
                  }
                  break;
                }
              case -27:
                pc = 56;
                continue;
              case -26:
                {
                  machine.execute(24);
                  switch (machine.intResult) {
                    case 0:
                      pc = 1;
                      continue;
                    default:
                      pc = 31;
                      continue;
                  }
                }
              case -25:
                pc = 51;
                continue;
              case -24:
                {
                  machine.execute(24);
                  if (machine.intResult != 1) {
                    break dispatch;
                  }
                  break;
                }
              case -23:
                pc = 16;
                continue;
              case -22:
                pc = 48;
                continue;
              case -21:
                {
                  machine.execute(21);
                  if (machine.intResult == 0) {
                    pc = 46;
                    continue;
                  }
                  pc = next;
                  continue;
                }
              case -20:
                {
                  machine.intOperand = 1;
                  machine.execute(2);
                  machine.execute(16);
                  // savedRegA and savedRegB are static, so values stored by -20 and -11 are shared
                  // by every instance and by generateKeyPair. They are read back by -10 and -19.
                  savedRegB = machine.intResult;
                  pc = next;
                  continue;
                }
              case -19:
                {
                  machine.intOperand = savedRegA;
                  machine.execute(11);
                  pc = next;
                  continue;
                }
              case -18:
                pc = 62;
                continue;
              case -17:
                pc = 64;
                continue;
              case -16:
                {
                  machine.execute(31);
                  if (machine.intResult == 0) {
                    pc = 37;
                    continue;
                  }
                  pc = next;
                  continue;
                }
              case -15:
                {
                  machine.execute(7);
                  // objectResult must be a Throwable. It is thrown inside the try, so a matching
                  // handler range below can route it back into the program.
                  throw (Throwable) machine.objectResult;
                }
              case -14:
                pc = 57;
                continue;
              case -13:
                pc = 59;
                continue;
              case -12:
                {
                  machine.execute(18);
                  if (machine.intResult == 0) {
                    pc = 29;
                    continue;
                  }
                  pc = next;
                  continue;
                }
              case -11:
                {
                  machine.intOperand = 1;
                  machine.execute(2);
                  machine.execute(16);
                  savedRegA = machine.intResult;
                  pc = next;
                  continue;
                }
              case -10:
                {
                  machine.intOperand = savedRegB;
                  machine.execute(11);
                  pc = next;
                  continue;
                }
              case -9:
                pc = 18;
                continue;
              case -8:
                {
                  machine.execute(7);
                  // This is the only normal exit. objectResult must be a byte[].
                  return (byte[]) machine.objectResult;
                }
              case -7:
                {
                  machine.intOperand = 3;
                  machine.execute(2);
                  machine.execute(3);
                  KeyEngine engine = (KeyEngine) machine.objectResult;
                  machine.execute(3);
                  PrivateKey privateKey = (PrivateKey) machine.objectResult;
                  machine.execute(3);
                  // The agreed value is handed back to the machine through objectOperand and
                  // execute(4).
                  machine.objectOperand = engine.agree(privateKey, (PublicKey) machine.objectResult);
                  machine.execute(4);
                  pc = next;
                  continue;
                }
              case -6:
                pc = 38;
                continue;
              case -5:
                pc = 52;
                continue;
              case -4:
                pc = 54;
                continue;
              case -3:
                {
                  machine.execute(31);
                  if (machine.intResult == 0) {
                    pc = 5;
                    continue;
                  }
                  pc = next;
                  continue;
                }
              case -2:
                {
                  machine.intOperand = 1;
                  machine.execute(2);
                  machine.execute(3);
                  machine.objectOperand = ((KeyStoreManager) machine.objectResult).getKeyEngine();
                  machine.execute(4);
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
            pc = 8;
            continue;
          }
          pc = 6;
        } catch (Throwable e) {
          // Failures at pc 32 to 37 resume at 30, and failures at pc 48 to 50 resume at 47. In
          // both cases the throwable goes to the machine through objectOperand and execute(29).
          // Anything else propagates.
          if (next >= 33 && next <= 38) {
            pc = 30;
          } else {
            if (next < 49 || next > 51) {
              throw e;
            }
            pc = 47;
          }
          machine.objectOperand = e;
          machine.execute(29);
        }
      }
    } catch (Throwable undeclared) {
      // Whatever escapes reaches rethrow$, including checked throwables rethrown from the
      // reflection blocks. The throw makes the compiler treat this path as ending.
      throw rethrow$(undeclared);
    }
  }

  /**
   * 产生秘钥对
   * @return KeyPair
   */
  public final KeyPair generateKeyPair() {
    try {
      // This constructor takes only the manager, so the program for this method reads no key
      // arguments.
      StackMachine machine = new StackMachine(this);
      byte programKey = (byte) stringTable[71];
      Object[] programOut = new Object[1];
      // Only the program index and offset differ from deriveSecret. Splitting and parsing are
      // identical.
      decryptString((short) 1207, programKey, (short) 6798, programOut);
      String program = (String) programOut[0];
      byte argumentKey = (byte) stringTable[10];
      Object[] argumentOut = new Object[1];
      decryptString((short) 1380, argumentKey, (short) (argumentKey | 0x16b2), argumentOut);
      String programArgument = (String) argumentOut[0];
      short textTypeIndex;
      byte textTypeKey;
      short textTypeOffset;
      Object[] tokens;
      // Splits the decoded program into its tokens by reflection
      try {
        Object[] callArgs = {programArgument};
        textTypeIndex = (short) 1365;
        textTypeKey = (byte) 62;
        textTypeOffset = (short) 2199;
        Object[] typeOut = new Object[1];
        decryptString(textTypeIndex, textTypeKey, textTypeOffset, typeOut);
        Class<?> textType = Class.forName((String) typeOut[0]);
        byte methodKey = (byte) stringTable[8];
        Object[] methodOut = new Object[1];
        decryptString((short) 1376, methodKey, (short) 6802, methodOut);
        String methodName = (String) methodOut[0];
        Class[] paramTypes = new Class[1];
        Object[] paramOut = new Object[1];
        decryptString(textTypeIndex, textTypeKey, textTypeOffset, paramOut);
        paramTypes[0] = Class.forName((String) paramOut[0]);
        tokens = (Object[]) textType.getMethod(methodName, paramTypes).invoke(program, callArgs);
      } catch (Throwable e) {
        Throwable cause = e.getCause();
        if (cause != null) {
          throw cause;
        }
        throw e;
      }
      // Converts every token into an opcode
      int[] opcodes = new int[tokens.length];
      for (int i = 0; i < tokens.length; i++) {
        Object token = tokens[i];
        short numberTypeIndex;
        Object number;
        try {
          Object[] callArgs = {token};
          numberTypeIndex = (short) 1364;
          short numberTypeOffset = (short) (tableLength | 0x1a10);
          Object[] typeOut = new Object[1];
          decryptString(numberTypeIndex, textTypeKey, numberTypeOffset, typeOut);
          Class<?> numberType = Class.forName((String) typeOut[0]);
          short parseIndex = (short) 1374;
          Object[] methodOut = new Object[1];
          decryptString(parseIndex, (byte) (parseIndex & 0xeb), (short) 1801, methodOut);
          String methodName = (String) methodOut[0];
          Class[] paramTypes = new Class[1];
          Object[] paramOut = new Object[1];
          decryptString(textTypeIndex, textTypeKey, textTypeOffset, paramOut);
          paramTypes[0] = Class.forName((String) paramOut[0]);
          number = numberType.getMethod(methodName, paramTypes).invoke(null, callArgs);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        int intValue;
        try {
          short numberTypeOffset = (short) (tableLength | 0x1a10);
          Object[] typeOut = new Object[1];
          decryptString(numberTypeIndex, textTypeKey, numberTypeOffset, typeOut);
          Class<?> numberType = Class.forName((String) typeOut[0]);
          Object[] methodOut = new Object[1];
          decryptString((short) 1373, (byte) 61, (short) 1795, methodOut);
          intValue = (Integer) numberType.getMethod((String) methodOut[0], null).invoke(number, null);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        opcodes[i] = intValue;
      }
      // Runs the opcodes on the stack machine
      int pc = 0;
      while (true) {
        int next = pc + 1;
        try {
          // Unlike deriveSecret, a plain break from this switch advances to next through the
          // assignment after it.
          switch (machine.execute(opcodes[pc])) {
            case -25:
              pc = 47;
              continue;
            case -24:
              {
                machine.execute(24);
                switch (machine.intResult) {
                  case 1:
                    pc = 37;
                    continue;
                  default:
                    pc = 16;
                    continue;
                }
              }
            case -23:
              pc = 42;
              continue;
            case -22:
              {
                machine.execute(24);
                // Only a result of 67 goes to 6. Every other value goes to 8.
                if (machine.intResult != 67) {
                  pc = 8;
                  continue;
                }
                pc = 6;
                continue;
              }
            case -21:
              {
                machine.intOperand = 1;
                machine.execute(2);
                machine.execute(3);
                // The int operand is this manager's superHashCode.
                machine.intOperand = ((KeyStoreManager) machine.objectResult).superHashCode();
                machine.execute(11);
                break;
              }
            case -20:
              {
                machine.execute(7);
                // objectResult must be a Throwable. It is thrown inside the try, so the handler
                // range below can catch it.
                throw (Throwable) machine.objectResult;
              }
            case -19:
              pc = 48;
              continue;
            case -18:
              pc = 50;
              continue;
            case -17:
              {
                machine.execute(18);
                if (machine.intResult == 0) {
                  pc = 35;
                  continue;
                }
                break;
              }
            case -16:
              {
                machine.intOperand = 1;
                machine.execute(2);
                machine.execute(16);
                savedRegA = machine.intResult;
                break;
              }
            case -15:
              {
                machine.intOperand = savedRegB;
                machine.execute(11);
                break;
              }
            case -14:
              pc = 1;
              continue;
            case -13:
              pc = 27;
              continue;
            case -12:
              {
                machine.execute(21);
                if (machine.intResult == 0) {
                  pc = 26;
                  continue;
                }
                break;
              }
            case -11:
              {
                machine.intOperand = 1;
                machine.execute(2);
                machine.execute(16);
                savedRegB = machine.intResult;
                break;
              }
            case -10:
              {
                machine.intOperand = savedRegA;
                machine.execute(11);
                break;
              }
            case -9:
              pc = 18;
              continue;
            case -8:
              pc = 28;
              continue;
            case -7:
              {
                machine.intOperand = 1;
                machine.execute(2);
                machine.execute(3);
                // The new pair is handed back to the machine through objectOperand and execute(4).
                machine.objectOperand = ((KeyEngine) machine.objectResult).generateKeyPair();
                machine.execute(4);
                break;
              }
            case -6:
              {
                machine.execute(7);
                // This is the only normal exit. objectResult must be a KeyPair.
                return (KeyPair) machine.objectResult;
              }
            case -5:
              pc = 43;
              continue;
            case -4:
              pc = 45;
              continue;
            case -3:
              {
                machine.execute(31);
                if (machine.intResult == 0) {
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
                machine.objectOperand = ((KeyStoreManager) machine.objectResult).getKeyEngine();
                machine.execute(4);
                break;
              }
            case -1:
              pc = 12;
              continue;
            default:
              break;
          }
          pc = next;
        } catch (Throwable e) {
          // Only failures at pc 37 to 41 are caught, and they resume at 36 with the throwable
          // passed to execute(29). Everything else, including a failure at opcodes[0] in an empty
          // program, propagates.
          if (next < 38 || next > 42) {
            throw e;
          }
          pc = 36;
          machine.objectOperand = e;
          machine.execute(29);
        }
      }
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

    /**
     * Written only by opcode -29 in this class, and shared by all instances.
     */
    static int lastStatus;

    /**
     * Read by opcode -28 as the operand for opcode 11.
     */
    static int pendingResult;

    // Decodes an encoded opcode stream and runs it on an Interpreter; thrown errors are routed
    // to handler opcodes by the range of the failing step.
    public final boolean runProgram(String tagPrefix, byte[] buf) {
        try {
            // A fresh Interpreter is created per call, so its flag, operands and results never
            // carry over between runs. The static fields lastStatus and pendingResult do carry
            // over.
            Interpreter executer = new Interpreter(this, tagPrefix, buf);
            byte programKey = (byte) stringTable[71];
            Object[] programOut = new Object[1];
            // The program text and the separator are both decoded from stringTable. The key byte
            // and the salt must stay paired with their ids, or a different string results.
            decryptString((short) 1039, programKey, (short) (programKey | 0x1c0e), programOut);
            String program = (String) programOut[0];
            byte separatorKey = (byte) stringTable[10];
            Object[] separatorOut = new Object[1];
            decryptString((short) 1380, separatorKey, (short) (separatorKey | 0x16b2), separatorOut);
            String separator = (String) separatorOut[0];
            short paramId;
            byte keyByte;
            short paramSalt;
            Object[] tokens;
            // Split the program text into its opcode tokens
            try {
                Object[] splitArgs = {separator};
                paramId = (short) 1365;
                keyByte = (byte) 62;
                paramSalt = (short) 2199;
                Object[] classOut = new Object[1];
                decryptString(paramId, keyByte, paramSalt, classOut);
                Class<?> klass = Class.forName((String) classOut[0]);
                byte methodKey = (byte) stringTable[8];
                Object[] methodOut = new Object[1];
                decryptString((short) 1376, methodKey, (short) 6802, methodOut);
                String methodName = (String) methodOut[0];
                Class[] paramTypes = new Class[1];
                Object[] paramOut = new Object[1];
                decryptString(paramId, keyByte, paramSalt, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                // Called reflectively on the program text with the separator as its single
                // argument. The result must be an Object[] of tokens, one per opcode.
                tokens = (Object[]) klass.getMethod(methodName, paramTypes).invoke(program, splitArgs);
            } catch (Throwable e) {
                // Reflective calls wrap errors raised by the target. The cause is rethrown when
                // present, so callers see the original exception and not the wrapper.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Parse each token into an integer opcode
            int[] codes = new int[tokens.length];
            for (int index = 0; index < tokens.length; index++) {
                Object token = tokens[index];
                short numberId;
                Object number;
                try {
                    Object[] parseArgs = {token};
                    numberId = (short) 1364;
                    short numberSalt = (short) (tableLength | 0x1a10);
                    Object[] classOut = new Object[1];
                    decryptString(numberId, keyByte, numberSalt, classOut);
                    Class<?> klass = Class.forName((String) classOut[0]);
                    short methodId = (short) 1374;
                    Object[] methodOut = new Object[1];
                    decryptString(methodId, (byte) (methodId & 0xeb), (short) 1801, methodOut);
                    String methodName = (String) methodOut[0];
                    Class[] paramTypes = new Class[1];
                    Object[] paramOut = new Object[1];
                    decryptString(paramId, keyByte, paramSalt, paramOut);
                    paramTypes[0] = Class.forName((String) paramOut[0]);
                    // A static call (null receiver) turns the token into a number object. The next
                    // call reads its int value.
                    number = klass.getMethod(methodName, paramTypes).invoke(null, parseArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int code;
                try {
                    short numberSalt = (short) (tableLength | 0x1a10);
                    Object[] classOut = new Object[1];
                    decryptString(numberId, keyByte, numberSalt, classOut);
                    Class<?> klass = Class.forName((String) classOut[0]);
                    Object[] methodOut = new Object[1];
                    decryptString((short) 1373, (byte) 61, (short) 1795, methodOut);
                    // The no-argument method's result is cast to Integer. A return of any other
                    // type fails here with ClassCastException.
                    code = (Integer) klass.getMethod((String) methodOut[0], null).invoke(number, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                codes[index] = code;
            }
            // Execution starts at the first opcode. npc is the default successor and also the
            // position used by the error routing.
            int pc = 0;
            while (true) {
                int npc = pc + 1;
                Throwable thrown;
                // Control flow by label: "break next" advances to npc. "break step" runs opcode 4,
                // then advances. "break invokeGetter" runs the reflective getter, stores its
                // result, runs opcode 4 and advances. A plain switch "break" runs opcode 4 at the
                // end of the try. Any throw goes to "caught".
                caught: {
                    next: {
                        step: {
                            Object target;
                            short classId;
                            short classSalt;
                            invokeGetter: {
                                try {
                                    // The value returned for codes[pc] picks the host action. Jump
                                    // cases assign pc and continue, which skips the pc = npc
                                    // advance. Codes with no case here only advance.
                                    switch (executer.execute(codes[pc])) {
                                        case -44:
                                            pc = 95;
                                            continue;
                                        case -43:
                                            {
                                                executer.execute(24);
                                                int status = executer.flag;
                                                // The first test adds nothing, because a status of
                                                // 39 is never 1. The effect is: flag 39 jumps to 46,
                                                // and any other flag jumps to 60.
                                                if (status != 1 && status == 39) {
                                                    pc = 46;
                                                    continue;
                                                }
                                                pc = 60;
                                                continue;
                                            }
                                        case -42:
                                            pc = 90;
                                            continue;
                                        case -41:
                                            {
                                                executer.execute(24);
                                                switch (executer.flag) {
                                                    case 1:
                                                        // Flag 1 restarts near the top of the program at pc
                                                        // 1. Every other flag value jumps to 84.
                                                        pc = 1;
                                                        continue;
                                                    default:
                                                        pc = 84;
                                                        continue;
                                                }
                                            }
                                        case -40:
                                            {
                                                executer.execute(18);
                                                // A flag of 0 after opcode 18 selects the jump
                                                // target. Any other value falls through to the next
                                                // opcode.
                                                if (executer.flag == 0) {
                                                    pc = 89;
                                                    continue;
                                                }
                                                break next;
                                            }
                                        case -39:
                                            {
                                                executer.execute(7);
                                                // The value produced by opcode 7 is thrown as is. It
                                                // then goes through the same range routing as any
                                                // other failure, so it can land in a handler instead
                                                // of leaving the method.
                                                throw (Throwable) executer.objectResult;
                                            }
                                        case -38:
                                            pc = 91;
                                            continue;
                                        case -37:
                                            pc = 93;
                                            continue;
                                        case -36:
                                            {
                                                executer.execute(18);
                                                if (executer.flag == 0) {
                                                    pc = 82;
                                                    continue;
                                                }
                                                break next;
                                            }
                                        case -35:
                                            pc = 49;
                                            continue;
                                        case -34:
                                            pc = 73;
                                            continue;
                                        case -33:
                                            {
                                                executer.execute(18);
                                                if (executer.flag == 0) {
                                                    pc = 72;
                                                    continue;
                                                }
                                                break next;
                                            }
                                        case -32:
                                            pc = 96;
                                            continue;
                                        case -31:
                                            pc = 98;
                                            continue;
                                        case -30:
                                            {
                                                executer.execute(18);
                                                if (executer.flag == 0) {
                                                    pc = 59;
                                                    continue;
                                                }
                                                break next;
                                            }
                                        case -29:
                                            {
                                                // Pattern used by the call cases: intOperand holds
                                                // the count n, opcode 2 prepares that many values,
                                                // and each opcode 3 yields the next one in
                                                // objectResult. Reads must happen in the program's
                                                // order.
                                                executer.intOperand = 1;
                                                executer.execute(2);
                                                executer.execute(16);
                                                // The flag from opcode 16 is kept in the static
                                                // lastStatus. It is shared by every instance and
                                                // every call.
                                                lastStatus = executer.flag;
                                                break next;
                                            }
                                        case -28:
                                            {
                                                // pendingResult is static, so the value handed to
                                                // opcode 11 is whatever the last writer stored.
                                                executer.intOperand = pendingResult;
                                                executer.execute(11);
                                                break next;
                                            }
                                        case -27:
                                            pc = 74;
                                            continue;
                                        case -26:
                                            {
                                                executer.execute(63);
                                                // This is the only normal return from the loop. The
                                                // boolean is true when opcode 63 leaves a non-zero
                                                // flag.
                                                return executer.flag != 0;
                                            }
                                        case -25:
                                            {
                                                executer.intOperand = 2;
                                                executer.execute(2);
                                                executer.execute(3);
                                                String tag = (String) executer.objectResult;
                                                executer.execute(3);
                                                // The first value read is the tag and the second is
                                                // the message. Swapping the reads swaps them in the
                                                // log.
                                                EngineLog.log(tag, (String) executer.objectResult);
                                                break next;
                                            }
                                        case -24:
                                            {
                                                executer.intOperand = 1;
                                                executer.execute(2);
                                                executer.execute(3);
                                                // A null value here throws NullPointerException,
                                                // which is routed like any other error.
                                                executer.entryValue = executer.objectResult.toString();
                                                break step;
                                            }
                                        case -23:
                                            {
                                                executer.intOperand = 2;
                                                executer.execute(2);
                                                executer.execute(3);
                                                // The receiver is read before the argument, and the
                                                // reflective call is made on the receiver.
                                                Object receiver = executer.objectResult;
                                                executer.execute(3);
                                                Object argument = executer.objectResult;
                                                Object result;
                                                try {
                                                    Object[] callArgs = {argument};
                                                    Object[] classOut = new Object[1];
                                                    decryptString((short) 1358, keyByte, (short) (keyByte | 0x1401), classOut);
                                                    Class<?> klass = Class.forName((String) classOut[0]);
                                                    byte methodKey = (byte) stringTable[974];
                                                    short methodSalt = (short) stringTable[10];
                                                    Object[] methodOut = new Object[1];
                                                    decryptString((short) 1375, methodKey, methodSalt, methodOut);
                                                    String methodName = (String) methodOut[0];
                                                    Class[] paramTypes = new Class[1];
                                                    Object[] paramOut = new Object[1];
                                                    decryptString(paramId, keyByte, paramSalt, paramOut);
                                                    paramTypes[0] = Class.forName((String) paramOut[0]);
                                                    // The parameter type comes from the same decoded
                                                    // name used by the other single-argument calls. The
                                                    // method is looked up by exact signature, so the
                                                    // argument's runtime type must match it.
                                                    result = klass.getMethod(methodName, paramTypes).invoke(receiver, callArgs);
                                                } catch (Throwable e1) {
                                                    Throwable cause = e1.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw e1;
                                                }
                                                executer.entryValue = result;
                                                break step;
                                            }
                                        case -22:
                                            {
                                                executer.intOperand = 1;
                                                executer.execute(2);
                                                executer.execute(3);
                                                // The target and the decoded class id are handed to
                                                // the getter block after the switch instead of being
                                                // called here.
                                                target = executer.objectResult;
                                                classId = (short) 1362;
                                                classSalt = (short) 3683;
                                                break invokeGetter;
                                            }
                                        case -21:
                                            {
                                                executer.intOperand = 1;
                                                executer.execute(2);
                                                executer.execute(3);
                                                Object argument = executer.objectResult;
                                                Object instance;
                                                try {
                                                    Object[] constructorArgs = {argument};
                                                    Object[] classOut = new Object[1];
                                                    decryptString((short) 1358, keyByte, (short) (keyByte | 0x1401), classOut);
                                                    Class<?> klass = Class.forName((String) classOut[0]);
                                                    Class[] paramTypes = new Class[1];
                                                    Object[] paramOut = new Object[1];
                                                    decryptString(paramId, keyByte, paramSalt, paramOut);
                                                    paramTypes[0] = Class.forName((String) paramOut[0]);
                                                    // Builds a new instance through its declared
                                                    // one-argument constructor. The result goes to
                                                    // entryValue and then to opcode 4 through the plain
                                                    // break.
                                                    instance = klass.getDeclaredConstructor(paramTypes).newInstance(constructorArgs);
                                                } catch (Throwable e1) {
                                                    Throwable cause = e1.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw e1;
                                                }
                                                executer.entryValue = instance;
                                                break;
                                            }
                                        case -20:
                                            // Literal values are placed in entryValue unchanged
                                            // for opcode 4 to use.
                                            executer.entryValue = "catch exception when importWrappedKey ";
                                            break;
                                        case -19:
                                            executer.entryValue = "TaAdmin";
                                            break;
                                        case -18:
                                            pc = 64;
                                            continue;
                                        case -17:
                                            pc = 51;
                                            continue;
                                        case -16:
                                            {
                                                executer.intOperand = 3;
                                                executer.execute(2);
                                                executer.execute(3);
                                                KeyBackend backend = (KeyBackend) executer.objectResult;
                                                executer.execute(3);
                                                String alias = (String) executer.objectResult;
                                                executer.execute(3);
                                                // The boolean from importKey is turned into 1 or 0
                                                // for opcode 11. A false result is not an error and
                                                // does not reach the error routing.
                                                executer.intOperand = backend.importKey(alias, (byte[]) executer.objectResult) ? 1 : 0;
                                                executer.execute(11);
                                                break next;
                                            }
                                        case -15:
                                            {
                                                executer.intOperand = 2;
                                                executer.execute(2);
                                                executer.execute(3);
                                                PrivateKey key = (PrivateKey) executer.objectResult;
                                                executer.execute(3);
                                                byte[] data = (byte[]) executer.objectResult;
                                                Object result;
                                                try {
                                                    Object[] callArgs = new Object[2];
                                                    callArgs[1] = data;
                                                    // Argument order must match the looked-up signature
                                                    // (PrivateKey, byte[]). The key is read before the
                                                    // data.
                                                    callArgs[0] = key;
                                                    int first = ViewConfiguration.getKeyRepeatDelay() >> 16;
                                                    int second = 40 - TextUtils.lastIndexOf("", '0', 0, 0);
                                                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                                    // The class that resolve returns depends on values
                                                    // read at run time: the key repeat delay shifted
                                                    // right by 16, and the sign of the elapsed CPU time.
                                                    // Changing any of these calls changes which class is
                                                    // resolved.
                                                    result = ((Class) KeyStoreProvider.resolve(first, second,
                                                            (char) (18988
                                                            - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1))))
                                                            .getMethod("O00000Oo", PrivateKey.class, byte[].class)
                                                            .invoke(null, callArgs);
                                                } catch (Throwable e1) {
                                                    Throwable cause = e1.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw e1;
                                                }
                                                executer.entryValue = result;
                                                break;
                                            }
                                        case -14:
                                            {
                                                executer.intOperand = 1;
                                                executer.execute(2);
                                                executer.execute(3);
                                                Object receiver = executer.objectResult;
                                                short receiverId = (short) 1360;
                                                short receiverSalt = (short) 8161;
                                                Object result;
                                                try {
                                                    Object[] classOut = new Object[1];
                                                    decryptString(receiverId, keyByte, receiverSalt, classOut);
                                                    Class<?> klass = Class.forName((String) classOut[0]);
                                                    short methodSalt = (short) (tableLength | 0xd05);
                                                    Object[] methodOut = new Object[1];
                                                    decryptString((short) 1371, (byte) 59, methodSalt, methodOut);
                                                    // A no-argument method is called reflectively on the
                                                    // popped receiver. Its return value, which may be
                                                    // null, goes to entryValue.
                                                    result = klass.getMethod((String) methodOut[0], null).invoke(receiver, null);
                                                } catch (Throwable e1) {
                                                    Throwable cause = e1.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw e1;
                                                }
                                                executer.entryValue = result;
                                                break;
                                            }
                                        case -13:
                                            {
                                                executer.intOperand = 2;
                                                executer.execute(2);
                                                executer.execute(3);
                                                KeyBackend backend = (KeyBackend) executer.objectResult;
                                                executer.execute(3);
                                                // The loaded key goes to entryValue. A failure
                                                // inside loadKey throws and is routed by range.
                                                executer.entryValue = backend.loadKey((String) executer.objectResult);
                                                break;
                                            }
                                        case -12:
                                            pc = 30;
                                            continue;
                                        case -11:
                                            {
                                                executer.intOperand = 5;
                                                executer.execute(2);
                                                executer.execute(3);
                                                KeyBackend backend = (KeyBackend) executer.objectResult;
                                                executer.execute(3);
                                                Context context = (Context) executer.objectResult;
                                                executer.execute(3);
                                                byte[] data = (byte[]) executer.objectResult;
                                                executer.execute(3);
                                                String first = (String) executer.objectResult;
                                                executer.execute(3);
                                                // Five values are read in a fixed order: backend,
                                                // context, data, then two strings. The call's result
                                                // is not kept, and only a throw affects control
                                                // flow.
                                                backend.provision(context, data, first, (String) executer.objectResult);
                                                break next;
                                            }
                                        case -10:
                                            executer.entryValue = "BAo0O01I532oil";
                                            break;
                                        case -9:
                                            {
                                                executer.intOperand = 1;
                                                executer.execute(2);
                                                executer.execute(3);
                                                executer.entryValue = executer.objectResult;
                                                break;
                                            }
                                        case -8:
                                            {
                                                executer.intOperand = 1;
                                                executer.execute(2);
                                                executer.execute(3);
                                                Object receiver = executer.objectResult;
                                                short receiverId = (short) 1358;
                                                short receiverSalt = (short) 5792;
                                                Object result;
                                                try {
                                                    Object[] classOut = new Object[1];
                                                    decryptString(receiverId, keyByte, receiverSalt, classOut);
                                                    Class<?> klass = Class.forName((String) classOut[0]);
                                                    short methodSalt = (short) (tableLength | 0x945);
                                                    Object[] methodOut = new Object[1];
                                                    decryptString((short) 1378, (byte) 59, methodSalt, methodOut);
                                                    result = klass.getMethod((String) methodOut[0], null).invoke(receiver, null);
                                                } catch (Throwable e1) {
                                                    Throwable cause = e1.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw e1;
                                                }
                                                executer.entryValue = result;
                                                break;
                                            }
                                        case -7:
                                            {
                                                executer.intOperand = 1;
                                                executer.execute(2);
                                                executer.execute(3);
                                                // This pushes the WeakReference itself, not the
                                                // Context. A consumer must dereference it and handle
                                                // a cleared reference.
                                                executer.entryValue = ((KeyStoreManager) executer.objectResult).contextRef;
                                                break;
                                            }
                                        case -6:
                                            {
                                                executer.intOperand = 1;
                                                executer.execute(2);
                                                executer.execute(3);
                                                // Reads the key backend of the manager taken from
                                                // the stack, not necessarily this instance.
                                                executer.entryValue = ((KeyStoreManager) executer.objectResult).interpretKey();
                                                break;
                                            }
                                        case -5:
                                            pc = 16;
                                            continue;
                                        case -4:
                                            pc = 5;
                                            continue;
                                        case -3:
                                            {
                                                executer.execute(18);
                                                // This has the same effect as the other opcode-18
                                                // tests. Only flag 0 jumps, and the explicit pc =
                                                // npc matches "break next".
                                                if (executer.flag == 0) {
                                                    pc = 4;
                                                    continue;
                                                }
                                                pc = npc;
                                                continue;
                                            }
                                        case -2:
                                            {
                                                int enabled;
                                                try {
                                                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0,
                                                            0);
                                                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                                    // As in opcode -15, the resolve arguments come from
                                                    // the sign of a packed position, the sign of the
                                                    // zoom controls timeout, and the tap timeout shifted
                                                    // right by 16. Keep these calls as they are.
                                                    enabled = ((Boolean) ((Class) KeyStoreProvider.resolve(-1
                                                            - (packedPositionForChild < 0L ? -1
                                                            : packedPositionForChild == 0L ? 0 : 1),
                                                            42 - (zoomControlsTimeout < 0L ? -1
                                                            : zoomControlsTimeout == 0L ? 0 : 1),
                                                            (char) (18987 - (ViewConfiguration.getTapTimeout() >> 16))))
                                                            .getMethod("O00000o", null).invoke(null, null))
                                                            .booleanValue() ? 1 : 0;
                                                } catch (Throwable e1) {
                                                    Throwable cause = e1.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw e1;
                                                }
                                                // The Boolean result becomes 1 or 0 for opcode 11.
                                                // Control then advances without running opcode 4.
                                                executer.intOperand = enabled;
                                                executer.execute(11);
                                                break next;
                                            }
                                        case -1:
                                            pc = 43;
                                            continue;
                                        default:
                                            break next;
                                    }
                                    // Cases that end with a plain break have just set entryValue.
                                    // Opcode 4 runs once after each such case and before the
                                    // advance.
                                    executer.execute(4);
                                    break next;
                                } catch (Throwable e1) {
                                    thrown = e1;
                                    break caught;
                                }
                            }
                            // Reflective no-argument getter on the value popped by opcode -22
                            Object result;
                            // The class and method names are decoded only when this branch is
                            // taken. Errors are unwrapped as above and then routed by range.
                            try {
                                Object[] classOut = new Object[1];
                                decryptString(classId, keyByte, classSalt, classOut);
                                Class<?> klass = Class.forName((String) classOut[0]);
                                short methodSalt = (short) (tableLength | 0x544);
                                Object[] methodOut = new Object[1];
                                decryptString((short) 1371, (byte) 59, methodSalt, methodOut);
                                result = klass.getMethod((String) methodOut[0], null).invoke(target, null);
                            } catch (Throwable e1) {
                                try {
                                    Throwable cause = e1.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e1;
                                } catch (Throwable e2) {
                                    thrown = e2;
                                    break caught;
                                }
                            }
                            try {
                                executer.entryValue = result;
                            } catch (Throwable e1) {
                                thrown = e1;
                                break caught;
                            }
                        }
                        // Reached from "break step" and after the getter. Both set entryValue
                        // first, so opcode 4 always sees the new value.
                        try {
                            executer.execute(4);
                        } catch (Throwable e1) {
                            thrown = e1;
                            break caught;
                        }
                    }
                    try {
                        // Every path that completes without an error ends here and moves to the
                        // next opcode.
                        pc = npc;
                        continue;
                    } catch (Throwable e1) {
                        thrown = e1;
                    }
                }
                // Route the error to a handler by the range of the step that failed, or rethrow it
                short errorId = (short) 1362;
                short errorSalt = (short) 5810;
                Object[] firstOut = new Object[1];
                // The same class name is decoded again before each range test. Every test
                // therefore checks against one class, and only the pc range differs.
                decryptString(errorId, keyByte, errorSalt, firstOut);
                boolean instance = Class.forName((String) firstOut[0]).isInstance(thrown);
                // The default handler is set before the checks, so any of the first five range
                // tests that matches resumes at 32 without assigning pc again.
                pc = 32;
                // Routing rule: npc is pc + 1 of the failing step, and the bounds are inclusive on
                // both sides, so 5, 16 and 30 fall in two ranges. A thrown value of the decoded
                // class with npc in 1..32 or 84..90 resumes at pc 32. Any other thrown value with
                // npc in 85..90 resumes at 83. Everything else is rethrown.
                if (!instance || npc < 1 || npc > 5) {
                    Object[] secondOut = new Object[1];
                    decryptString(errorId, keyByte, errorSalt, secondOut);
                    if (!Class.forName((String) secondOut[0]).isInstance(thrown) || npc < 5 || npc > 16) {
                        Object[] thirdOut = new Object[1];
                        decryptString(errorId, keyByte, errorSalt, thirdOut);
                        if (!Class.forName((String) thirdOut[0]).isInstance(thrown) || npc < 16 || npc > 30) {
                            Object[] fourthOut = new Object[1];
                            decryptString(errorId, keyByte, errorSalt, fourthOut);
                            if (!Class.forName((String) fourthOut[0]).isInstance(thrown) || npc < 30 || npc > 32) {
                                Object[] fifthOut = new Object[1];
                                decryptString(errorId, keyByte, errorSalt, fifthOut);
                                if (!Class.forName((String) fifthOut[0]).isInstance(thrown) || npc < 84 || npc > 90) {
                                    // Reached when the value fails the class test or npc is
                                    // outside 84..90. Only npc 85..90 gets a handler here, so a
                                    // non-matching error at npc 84 is rethrown.
                                    if (npc < 85 || npc > 90) {
                                        throw thrown;
                                    }
                                    pc = 83;
                                }
                            }
                        }
                    }
                }
                // The handler receives the error through entryValue, and opcode 29 runs before the
                // loop resumes at the chosen pc. This keeps the failing value visible to the
                // program.
                executer.entryValue = thrown;
                executer.execute(29);
            }
        } catch (Throwable throwable) {
            // Any Throwable that leaves the loop, checked or not, goes through rethrowUnchecked.
            // The throw statement tells the compiler that this path never returns normally.
            throw rethrowUnchecked(throwable);
        }
    }

    public static final int saltMask;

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

    // The merged slices' names for sneakyThrow.
    private static RuntimeException rethrow(Throwable thrown) {
        return sneakyThrow(thrown);
    }

    private static RuntimeException rethrow$(Throwable thrown) {
        return sneakyThrow(thrown);
    }

    private static RuntimeException rethrowUnchecked(Throwable thrown) {
        return sneakyThrow(thrown);
    }

    /**
     * Gives the case -21 step access to Object's hashCode through a private method.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
