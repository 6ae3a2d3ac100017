package com.quariria.security.keystore;

import android.content.Context;
import com.quariria.security.SecurityCallback;
import com.quariria.security.core.data.SessionStore;
import com.quariria.security.core.keystore.engine.KeyEngine;

import java.lang.ref.WeakReference;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Both public methods work the same way: they decode a token program, turn each token into an int
 * opcode, and run the opcodes on a StackMachine. A method returns only from the case that casts
 * the machine's object result to its return type.
 */
public final class KeyStoreManager {
  public static final byte[] stringTable = null;
  public static final int tableLength;
  SessionStore session;
  private WeakReference<Context> contextRef;
  private static byte[] scratchBytes;
  static int savedRegA;
  static int savedRegB;
  private SecurityCallback callback;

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
                // The int operand is this manager's super$hashCode.
                machine.intOperand = ((KeyStoreManager) machine.objectResult).super$hashCode();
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
}
