package com.quariria.security.keystore;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.quariria.security.SecurityCallback;
import com.quariria.security.core.config.KeyStoreConfig;
import com.quariria.security.core.ta.key.KeyBackend;
import com.quariria.security.core.ta.key.keystore.KeyStoreProvider;
import com.quariria.security.log.EngineLog;

import java.lang.ref.WeakReference;
import java.security.PrivateKey;

/**
 * Holds a keystore session, a callback and a weak reference to the Context, so this manager never
 * keeps the Context alive by itself. Its work runs as an opcode program in runProgram.
 */
public final class KeyStoreManager {
    public static final byte[] stringTable = null;
    public static final int tableLength;
    /**
     * Written only by opcode -29 in this class, and shared by all instances.
     */
    static int lastStatus;
    /**
     * Read by opcode -28 as the operand for opcode 11.
     */
    static int pendingResult;
    private static byte[] scratchBytes;
    KeyStoreConfig session;
    private SecurityCallback callback;
    private WeakReference<Context> contextRef;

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
                                                executer.entryValue = ((KeyStoreManager) executer.objectResult).getKeyBackend();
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
}
