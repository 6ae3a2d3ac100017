package com.quariria.security.keystore;

import android.content.Context;
import com.quariria.key.ble.mtu.KeyStoreAdapter;
import com.quariria.security.SecurityCallback;
import com.quariria.security.core.config.KeyStoreConfig;
import com.quariria.security.core.ta.key.KeyBackend;
import com.quariria.security.log.EngineLog;

import java.lang.ref.WeakReference;
import java.security.KeyStore;

/**
 * 密钥管理对外使用的类。
 */
public final class KeyStoreManager {

    public static final byte[] stringTable = null;
    public static final int stringSeed;
    static int savedRegA;
    static int savedRegB;
    private static byte[] cachedBytes;

    /**
     * 私有容器，客户端拥有的{@link KeyBackend}密钥对象。
     */
    private KeyBackend cachedKey = null;
    /**
     * 私有容器，即系统中的{@link KeyStore}证书容器。
     */
    private KeyStore keyStore = null;

    /**
     * app我们的程序上下文。
     */
    private WeakReference<Context> contextRef;

    KeyStoreConfig config;

    /**
     * 我们的回调类
     */
    private SecurityCallback callback;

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
}
