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

import com.lorrivel.SyncCounter;
import com.quariria.security.SecurityCallback;
import com.quariria.security.core.config.KeyStoreConfig;
import com.quariria.security.core.ta.key.KeyBackend;
import com.quariria.security.core.ta.key.keystore.KeyStoreProvider;
import com.quariria.security.log.EngineLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.KeyStore;

/**
 * Holds the context weakly, an Android keystore instance, and a handler bound to the main looper
 * that receives completion messages from background work.
 */
/**
 * Each static method turns its string into int instructions and runs them on a new Interpreter
 * frame bound to the given manager.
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
    private WeakReference<Context> contextRef;
    private KeyBackend cachedKey = null;
    private KeyStore keyStore = null;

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
    static int savedRegA;

    static int savedRegB;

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
                            machine.entryValue = ((KeyStoreManager) machine.objectResult).getKeyBackend();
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
}
