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
import java.security.KeyStore;

/**
 * Holds the context weakly, an Android keystore instance, and a handler bound to the main looper
 * that receives completion messages from background work.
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
}
