package com.quariria.security.keystore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.quariria.security.SecurityCallback;
import com.quariria.security.core.config.KeyStoreConfig;
import com.quariria.security.core.ta.key.KeyBackend;
import com.quariria.security.log.EngineLog;

import java.lang.ref.WeakReference;
import java.security.cert.Certificate;

/**
 * Holds the state shared by the two interpreter-driven methods; savedRegA and savedRegB are
 * static, so values written by one call are seen by later calls and by the other method.
 */
public final class KeyStoreManager {
  public static final byte[] stringTable = null;
  public static final int stringSeed;
  static int savedRegA;
  static int savedRegB;
  private static byte[] cachedBytes;
  KeyStoreConfig session;

  private SecurityCallback callback;
  /**
   * Bound to the main looper, so the callback always runs on the main thread, whichever thread
   * posts the message.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {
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
   * Kept weakly so this manager does not keep the Context from being collected.
   */
  private WeakReference<Context> contextRef;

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
}
